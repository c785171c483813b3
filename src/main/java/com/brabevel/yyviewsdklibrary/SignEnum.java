// SignEnum: the SHA-1 digests of the release certificates that YYSDK.isRightSign accepts.
package com.brabevel.yyviewsdklibrary;

public enum SignEnum {
    /**
     * The maker's release certificate SHA-1 digest (40 hex digits, no colons). The real value is
     * unknown here; this placeholder matches no certificate, so release builds fail the check.
     */
    lanvezo("MAKER-RELEASE-CERT-SHA1-UNKNOWN");

    private final String mSha1;

    SignEnum(String sha1) {
        mSha1 = sha1;
    }

    public String getSha1() {
        return mSha1;
    }
}
