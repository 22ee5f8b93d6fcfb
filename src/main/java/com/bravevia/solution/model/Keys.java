/*
 * Property-name constants. All except TARGETED_AGE and AD_NAME equal a field name in
 * AdvertisingModel, so they match the JSON keys Gson uses for that class.
 */
package com.bravevia.solution.model;

public interface Keys {
    String AD_TYPE="adType";
    String GOAL="goal";
    String HEADLINE="headline";
    String DESCRIPTION="description";
    String BANNER_IMAGE="bannerImage";
    String LINK="link";
    String MAIN_URL="mainUrl";
    String BUTTON_LABEL="buttonLabel";
    String TARGETED_AGE="targetedAge";
    String GENDER="gender";
    String TOTAL_BUDGET="totalBudget";
    String DALLY_BUDGET="dallyBudget";
    String DURATION="duration";
    String AD_NAME="adName";

}
