/*
 * Talks to the live auction server over HTTP to estimate the clock offset between device and
 * server, join an auction room and place bids. Each call builds a RawHttpRequest on the shared
 * OkHttpClient, calls code() before stream(), and parses the JSON body with JsonParser. The offset
 * from getServerTimeOffset is meant to be passed into placeBid, which shifts the local clock by it
 * to stamp the bid. Error payloads in timestamp and bid responses are turned into ServerException
 * subclasses and thrown.
 */
package com.fentazo.auctions.svc.api.live;

import com.fentazo.auctions.svc.RawHttpRequest;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.BidRequest;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.TimestampResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ServerDateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class LiveAuctionClient {
	private static final String TAG = "a";
	private OkHttpClient httpClient;
	private RealtimeServerConnection config;
	private ServerDateFormat dateFormat;

	public LiveAuctionClient(OkHttpClient httpClient, RealtimeServerConnection config) {
		this.httpClient = httpClient;
		this.config = config;
		this.dateFormat = new ServerDateFormat();
	}
	
	/**
	 * Makes three timestamp requests and skips failed or null ones. It returns the mean of server
	 * time minus local send time, less half the mean round trip, or -1 when no attempt produced a
	 * response. Example: two replies each 1000 ms ahead of local time, with 200 ms round trips,
	 * give 1000 - 100 = 900.
	 */
	public long getServerTimeOffset() {
		long offset = -1;
		
		TimestampResponse timestamp;
		List<TimestampResponse> timestamps = new ArrayList<TimestampResponse>(3);
		for (int i = 0; i < 3; i++) {
			try {
				timestamp = fetchTimestamp();
				if (timestamp != null) {
					timestamps.add(timestamp);
				}
			} catch (Exception e) {
				// A failed attempt is only logged, so the remaining attempts still run.
				LogUtil.LOGE(TAG, e, "Error attempting to getServerTimeOffset (attempt %d)", i+1);
			}
		}
		
		long offsetSum = 0;
		int count = timestamps.size();
		if (count > 0) {
			long avgQueryTime;
			long querySum = 0;
			for (TimestampResponse t : timestamps) {
				querySum += t.getQueryTime();
				offsetSum += t.getTimestamp().getTime() - t.getLocalTime().getTime();
			}
			// Long division truncates, so both averages and the halved round trip round toward
			// zero.
			avgQueryTime = querySum / count;
			// half the round trip is assumed to be the one-way latency
			offset = (offsetSum / count) - (avgQueryTime / 2);
		}
		
		return offset;
	}
	
	/**
	 * Returns null when the URL is malformed. Other IO errors are logged and rethrown, and an
	 * error payload from the server becomes a typed ServerException.
	 */
	private TimestampResponse fetchTimestamp() throws ServerException, IOException {
		TimestampResponse response = null;
		
		String uri = config.baseUrl+"/v1/timestamp";
		
		try {
			String authToken = AuthController.getInstance().getAuthToken();
			RawHttpRequest request = new RawHttpRequest(httpClient, uri);
			
			request
			.get()
			.acceptsJson()
			.bearerToken(authToken)
			.header("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
			
			// Both readings are taken before code() and stream() are called, so queryTime spans
			// the request and the opening of the response stream.
			Date localDate = new Date();
			long startTime = System.currentTimeMillis();
			
			request.code();
			
			InputStream responseStream = request.stream();
			
			long queryTime = System.currentTimeMillis() - startTime;
			
			response = JsonParser.getInstance().fromJson(responseStream, TimestampResponse.class);
			response.setLocalTime(localDate);
			response.setQueryTime(queryTime);
			
			if (response.hasError()) {
				throw ServerException.createInstance(response.getError());
			}
		} catch (MalformedURLException e) {
			LogUtil.LOGE(TAG, e, "Malformed URL");
		} catch (IOException e) {
			LogUtil.LOGE(TAG, e, "IO");
			throw e;
		}
		
		return response;
	}
	
	public JoinRoomResponse joinRoom(String auctionId) throws ServerException, IOException, JsonParser.JsonParsingException {
		JoinRoomResponse response = null;
		
		String uri = config.baseUrl+"/v1/auctions/"+auctionId+"/users";
		String authToken = AuthController.getInstance().getAuthToken();
		
		try {
			RawHttpRequest request = new RawHttpRequest(httpClient, uri);
			
			// Without a user token, the join request authenticates with client credentials through
			// basicAuth instead of a bearer token.
			if (authToken != null) {
				request
				.post()
				.acceptsJson()
				.bearerToken(authToken)
				.header("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
			} else {
				request
				.post()
				.acceptsJson()
				.basicAuth("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
				.header("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
			}
			
			request.code();
			
			InputStream responseStream = request.stream();
			
			response = JsonParser.getInstance().fromJson(responseStream, JoinRoomResponse.class);
		} catch (MalformedURLException e) {
			LogUtil.LOGE(TAG, e, "Malformed URL");
		} catch (IOException e) {
			LogUtil.LOGE(TAG, e, "IO");
			throw e;
		}
		
		return response;
	}
	
	/**
	 * Stamps the bid with the local time shifted by timeOffset, formatted with milliseconds, and
	 * posts it as JSON. For example, an offset of 900 turns a local reading of 10:00:00.000 into a
	 * bid timestamp of 10:00:00.900.
	 */
	public LiveBidResponse placeBid(String userId, String auctionId, BigDecimal bidAmount, long timeOffset, boolean isProxyBid)
			throws ServerException, IOException, JsonParser.JsonParsingException {
		
		String uri = config.baseUrl+"/v1/auctions/"+auctionId+"/bids";
		String authToken = AuthController.getInstance().getAuthToken();
		LiveBidResponse response = null;
		
		try {
			RawHttpRequest request = new RawHttpRequest(httpClient, uri);
			
			Date currentTime = new Date();
			currentTime.setTime(currentTime.getTime() + timeOffset);
			String bidTimestamp = dateFormat.formatWithMilliseconds(currentTime);
			
			BidRequest bidData = new BidRequest(userId, bidAmount, bidTimestamp, isProxyBid);
			String requestBody = JsonParser.getInstance().toJson(bidData);
			
			System.currentTimeMillis();
			
			// The body is attached last with send, after the content-type header has declared it
			// as UTF-8 JSON.
			request
			.post()
			.acceptsJson()
			.bearerToken(authToken)
			.contentType("application/json", "UTF-8")
			.header("Accept-Language", Locale.getDefault()
			.toString().replace('_', '-'))
			.send(requestBody);
			
			request.code();
			
			InputStream responseStream = request.stream();
			
			response = JsonParser.getInstance().fromJson(responseStream, LiveBidResponse.class);
			
			// A server error payload is mapped through ServerException.createInstance, so callers
			// receive the most specific known subclass.
			if (response.hasError()) {
				throw ServerException.createInstance(response.getError());
			}
		} catch (MalformedURLException e) {
			LogUtil.LOGE(TAG, e, "Malformed URL");
		} catch (IOException e) {
			LogUtil.LOGE(TAG, e, "IO");
			throw e;
		}
		
		return response;
	}
}
