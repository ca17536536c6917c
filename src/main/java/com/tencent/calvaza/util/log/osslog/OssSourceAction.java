/*
 * Groups the action names that report items attach, one enum per feature area. Every constant
 * stores a string and returns it from action(), the single method of the private SourceAction
 * interface that they all implement. The strings repeat across enums: "Exposure" appears in seven
 * of them and "Open" in six. The string alone therefore does not tell which feature an action came
 * from; the enum type does.
 */
package com.tencent.calvaza.util.log.osslog;

public class OssSourceAction {

    public enum BookLectureAction implements SourceAction {
        BookLecture_Exposure("Exposure"),
        BookLecture_Open("Open"),
        BookLecture_AddShelf("AddShelf"),
        BookLecture_Follow("Follow");
        
        private String mAction;

        private BookLectureAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    public enum BookReadingAction implements SourceAction {
        /**
         * The only reading action; its string "Open" is shared with other enums.
         */
        BookReading_Open("Open");
        
        private String mAction;

        private BookReadingAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    /** Actions shared by report items that belong to no single feature. */
    public enum CommonOssAction implements SourceAction {
        Exposure("Exposure");

        private String mAction;

        private CommonOssAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    public enum GuessLikeAction implements SourceAction {
        Guess_Exposure("Exposure"),
        Guess_Open("Open"),
        /**
         * The string is "Dislike", with a lowercase l, unlike the constant name.
         */
        Guess_DisLike("Dislike");
        
        private String mAction;

        private GuessLikeAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    public enum MPArticleSourceAction implements SourceAction {
        MPArticle_Exposure("Exposure"),
        MPArticle_Open("Open");
        
        private String mAction;

        private MPArticleSourceAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    public enum NewBookSourceAction implements SourceAction {
        /**
         * Several strings differ from the constant names: BookDetail_ClickBuyFreeBook reports
         * "FreePay", BookDetail_ClickBuyPayBook reports "Pay" and BookDetail_ClickToolBarRead
         * reports "ToolbarRead".
         */
        BookDetail_ClickCoverRead("CoverRead"),
        BookDetail_ClickToolBarRead("ToolbarRead"),
        BookDetail_ClickBuyFreeBook("FreePay"),
        BookDetail_ClickBuyPayBook("Pay"),
        BookDetail_ClickAddShelf("AddShelf"),
        BookDetail_Read("Read"),
        BookDetail_FreeSend("FreeSend"),
        BookDetail_Send("Send"),
        BookDetail_Exposure("Exposure"),
        BookDetail_Open("Open");
        
        private String mAction;

        private NewBookSourceAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    public enum NewOssAction implements SourceAction {
        NewOss_Exposure("Exposure"),
        NewOss_Open("Open"),
        NewOss_Receive("Receive");
        
        private String mAction;

        private NewOssAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    public enum ProfileSourceAction implements SourceAction {
        UserProfile_Exposure("Exposure"),
        UserProfile_Open("Open"),
        UserProfile_Follow("Follow"),
        /**
         * "FollowOutSide" is a string of its own, kept apart from "Follow".
         */
        UserProfile_FollowOutSide("FollowOutSide");
        
        private String mAction;

        private ProfileSourceAction(String action) {
            this.mAction = action;
        }

        public String action() {
            return this.mAction;
        }
    }

    public enum PushSourceAction implements SourceAction {
        /**
         * Unlike the other enums, these strings keep the Push_ prefix, so action() returns the
         * full constant name.
         */
        Push_Received("Push_Received"),
        Push_Clicked("Push_Clicked");
        
        /**
         * Named as an item name, but it holds the action string that action() returns.
         */
        private String mItemName;

        private PushSourceAction(String itemName) {
            this.mItemName = itemName;
        }

        public String action() {
            return this.mItemName;
        }
    }

    /**
     * Private, so code outside OssSourceAction cannot name this type; callers use each enum's
     * public action() method directly.
     */
    private interface SourceAction {
        String action();
    }
}
