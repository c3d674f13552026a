package com.lorlabex.rating;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int kg_rating__just_so_so                  = 2131755629;
        public static final int kg_rating__like                        = 2131755630;
        public static final int kg_rating__other_option                = 2131755631;
        public static final int kg_rating__rating_greeting_guide       = 2131755632;
        public static final int kg_rating__rating_ignore_button        = 2131755633;
        public static final int kg_rating__rating_negative_other_detail = 2131755634;
        public static final int kg_rating__rating_positive_claim_button = 2131755635;
        public static final int kg_rating__rating_positive_reward      = 2131755636;
        public static final int kg_rating__rating_title                = 2131755637;
        public static final int kg_rating__submit                      = 2131755638;

        private string() {
        }
    }
}
