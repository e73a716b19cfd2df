package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.DocumentEntry;

import java.util.List;

/**
 * Lists a lot's documents by name, the first few of them; a "view all" row follows when there are
 * more. Tapping a name hands its document to the OnDocumentSelectedListener.
 */
public class DocumentView extends LinearLayout {

    /** How many documents are listed inline before "view all". */
    private static final int MAX_INLINE = 3;

    public interface OnViewAllClickListener {
        void onViewAllClick(View view);
    }

    public interface OnDocumentSelectedListener {
        void onDocumentSelected(DocumentEntry document);
    }

    private List<DocumentEntry> documents;
    private OnViewAllClickListener viewAllClickListener;
    private OnDocumentSelectedListener documentSelectedListener;

    public DocumentView(Context context) {
        this(context, null);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDocumentList(List<DocumentEntry> documents) {
        this.documents = documents;
        populate();
    }

    public void setOnViewAllClickListener(OnViewAllClickListener listener) {
        this.viewAllClickListener = listener;
    }

    public void setOnDocumentSelectedListener(OnDocumentSelectedListener listener) {
        this.documentSelectedListener = listener;
    }

    private void populate() {
        removeAllViews();
        if (documents == null || documents.isEmpty()) {
            return;
        }
        TextView header = newRow(getResources().getString(R.string.activity_documents_title));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(header);
        for (int i = 0; i < documents.size() && i < MAX_INLINE; i++) {
            final DocumentEntry document = documents.get(i);
            TextView row = newRow(document.getName());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (documentSelectedListener != null) {
                        documentSelectedListener.onDocumentSelected(document);
                    }
                }
            });
            addView(row);
        }
        if (documents.size() > MAX_INLINE) {
            TextView viewAll = newRow(getResources().getString(R.string.document_view_all, documents.size()));
            viewAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewAllClickListener != null) {
                        viewAllClickListener.onViewAllClick(v);
                    }
                }
            });
            addView(viewAll);
        }
    }

    private TextView newRow(CharSequence text) {
        TextView row = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        return row;
    }
}
