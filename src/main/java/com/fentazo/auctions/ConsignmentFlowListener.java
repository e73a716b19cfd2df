/*
 * Host callbacks through which consignment steps push the edited record, advance the flow, and ask
 * to take or review a photo.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.ConsignmentRecord;

public interface ConsignmentFlowListener {
    void onRecordUpdated(ConsignmentRecord record);

    void onNextStep();

    void onPhotoRequested(int position);

    void onPhotoReviewRequested(int position, int startX, int startY, int startWidth, int startHeight);
}
