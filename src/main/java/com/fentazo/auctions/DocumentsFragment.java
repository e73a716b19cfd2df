package com.fentazo.auctions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.GetDocumentUrlErrorEvent;
import com.fentazo.auctions.event.GetDocumentUrlSuccessEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.DocumentEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Lists every document of a lot by name. Tapping one asks the server for its download URL and
 * opens that URL.
 */
public class DocumentsFragment extends BaseFragment {

    private static final String ARG_LOT = "documents_lot";

    private ArrayList<DocumentEntry> documents;

    public static DocumentsFragment newInstance(AuctionLotSummaryEntry lot) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOT, lot);
        DocumentsFragment fragment = new DocumentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AuctionLotSummaryEntry lot = getArguments() != null ? getArguments().<AuctionLotSummaryEntry>getParcelable(ARG_LOT) : null;
        documents = lot != null && lot.getDocumentRepository() != null ? lot.getDocumentRepository() : new ArrayList<DocumentEntry>();
        ArrayList<String> names = new ArrayList<>(documents.size());
        for (DocumentEntry document : documents) {
            names.add(document.getName());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> openDocument(documents.get(position)));
        return list;
    }

    private void openDocument(DocumentEntry document) {
        String url = document.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = document.getS3Url();
        }
        if (!TextUtils.isEmpty(url)) {
            getLotController().requestDocumentUrl(url);
        } else {
            CroutonWrapper.showAlert(getActivity(), getString(R.string.no_url_to_download));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(GetDocumentUrlSuccessEvent event) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(event.result.getResponse().getUrl()));
        startActivity(intent);
    }

    public void onEventMainThread(GetDocumentUrlErrorEvent event) {
        CroutonWrapper.showAlert(getActivity(), getString(R.string.no_url_to_download));
    }
}
