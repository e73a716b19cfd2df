package com.fentazo.auctions.svc.job.bid;

import com.fentazo.auctions.svc.err.ServerException;

/**
 * Wraps a bid job's failure for the screens: an error answer of the server stays a
 * ServerException, anything else (no network, a bad answer) becomes a JobFailureException.
 */
public final class JobErrorWrapper {

    private JobErrorWrapper() {
    }

    public static Throwable wrap(Throwable throwable) {
        if (throwable instanceof ServerException || throwable instanceof JobFailureException) {
            return throwable;
        }
        return new JobFailureException(throwable);
    }

    /** A job that failed without an error answer of the server. */
    public static class JobFailureException extends Exception {
        private static final long serialVersionUID = 1L;

        public JobFailureException(Throwable cause) {
            super(cause == null ? null : cause.getMessage(), cause);
        }
    }
}
