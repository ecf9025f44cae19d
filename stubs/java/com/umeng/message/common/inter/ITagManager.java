// Stand-in for the Umeng push SDK tag result type.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        private final String mText;

        public Result(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }
}
