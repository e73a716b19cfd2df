/*
 * Exception for an "INVALID-CREDENTIALS" server payload. It overrides only the message id, showing
 * the wrong-credentials string, and keeps the title id from its superclass.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.ErrorMessage;

public class InvalidCredentialsException extends ProcotolException {
    private static final long serialVersionUID = 2739225698722758849L;

    public InvalidCredentialsException(ErrorMessage errorMsg) {
        super(errorMsg);
    }

    public InvalidCredentialsException(String errorMsg) {
        super(errorMsg);
    }

    @Override
    protected int getUserErrorMessageResId() {
        return R.string.change_password_wrong_credentials;
    }
}
