/*
 * Turns any Throwable into a user-facing title and message, taken from string resources or from
 * the exception's own text. The result is shown as a non-cancelable alert dialog, a short toast or
 * a crouton alert. Each static helper builds a wrapper from the context's resources. All texts go
 * through Html.fromHtml except the crouton's, which receives the raw message.
 */
package com.fentazo.auctions.svc.err;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.CroutonWrapper;
import com.google.gson.JsonParseException;

import java.io.IOException;

public class ClientErrorWrapper {
	private String mErrorTitle;
	private String mErrorMessage;
	
	//Simple way to show an error
	public static Dialog showErrorDialog(Context context, Throwable t) {
		return showErrorDialog(context, t, "", null);
	}
	
	public static Dialog showErrorDialog(Context context, String title, Throwable t) {
		return showErrorDialog(context, t, title, null);
	}
	
	/**
	 * An empty or null title falls back to the wrapper's title. The listener may be null, and the
	 * dialog is already shown when it is returned.
	 */
	public static Dialog showErrorDialog(Context context, Throwable t, String title, DialogInterface.OnClickListener listener) {
		ClientErrorWrapper error = new ClientErrorWrapper(context.getResources(), t);
		
		Dialog d = new AlertDialog.Builder(context).setTitle(
					Html.fromHtml(TextUtils.isEmpty(title) ? error.getUserErrorTitle() : title))
					.setMessage(Html.fromHtml(error.getUserErrorMessage()))
					.setNeutralButton(R.string.btnOK, listener)
					.setCancelable(false).create();
		
		d.show();
		return d;
	}
	
	/**
	 * Shows an error already turned into title and message, with the same dialog as above.
	 */
	public static Dialog showErrorDialog(Context context, ClientErrorWrapper error) {
		Dialog d = new AlertDialog.Builder(context).setTitle(Html.fromHtml(error.getUserErrorTitle()))
					.setMessage(Html.fromHtml(error.getUserErrorMessage()))
					.setNeutralButton(R.string.btnOK, null)
					.setCancelable(false).create();

		d.show();
		return d;
	}

	public static void showErrorToast(Context context, Throwable t) {
		ClientErrorWrapper error = new ClientErrorWrapper(context.getResources(), t);

		Toast.makeText(context, Html.fromHtml(error.getUserErrorMessage()), Toast.LENGTH_SHORT)
			.show();
	}
	
	public static void showErrorCrouton(Activity context, Throwable t) {
		ClientErrorWrapper error = new ClientErrorWrapper(context.getResources(), t);
		
		CroutonWrapper.showAlert(context, error.getUserErrorMessage());
	}
	
	/**
	 * Order matters here: ServerException extends IOException, so it is tested first; otherwise
	 * server errors would get the generic IO texts. A ServerException may yield an empty title
	 * when its title resource id is zero or less.
	 */
	public ClientErrorWrapper(Resources res, Throwable t) {
		if (t instanceof ServerException) {
			ServerException serverEx = (ServerException)t;
			mErrorTitle = serverEx.getUserErrorTitle(res);
			mErrorMessage = serverEx.getUserErrorMessage(res);
		}
		else if (t instanceof IOException) {
			mErrorTitle = res.getString(R.string.error_title_serverIOException);
			mErrorMessage = res.getString(R.string.error_serverIOException);
		}
		else if (t instanceof JsonParseException) {
			mErrorTitle = res.getString(R.string.error_title_unknown);
			mErrorMessage = res.getString(R.string.error_unknown);
		}
		else if (t instanceof UserAuthError) {
			mErrorTitle = res.getString(R.string.error_title_unknown);
			mErrorMessage = res.getString(R.string.error_exception_userauth);
		}
		else if (!TextUtils.isEmpty(t.getMessage())) {
			mErrorTitle = res.getString(R.string.error_title_unknown);
			mErrorMessage = t.getMessage();
		}
		else {
			mErrorTitle = res.getString(R.string.error_title_unknown);
			mErrorMessage = res.getString(R.string.error_unknown);
		}
	}
	
	public String getUserErrorTitle() {
		return mErrorTitle;
	}
	
	public String getUserErrorMessage() {
		return mErrorMessage;
	}
}
