// Stand-in for the Pangle (CSJ) ad SDK (the ad service is not served by the registries here): no ad
// ever fills, so the app's own fall-through paths run. This is the ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String mCodeId;
    private float mExpressViewWidth;//dp
    private float mExpressViewHeight;
    private int mImgWidth;//px
    private int mImgHeight;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mSlot.mExpressViewWidth = width;
            mSlot.mExpressViewHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.mImgWidth = width;
            mSlot.mImgHeight = height;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
