/*
 * Keeps the signed-in user's profile, counters and balance in a SessionManager store, with each
 * field under a string constant from Key. loginAsUser passes a User through updateUser into init,
 * which writes every field it receives, and then sets the login flag that isLogin reads back. The
 * single-field setters overwrite one entry between these full refreshes. Following, followers,
 * referrals and the video size are set only through their own setters, never by init. logout calls
 * clear on the store, and no method here writes the login flag as false.
 */
package com.bravevia.solution.utils;

import android.content.Context;
import android.util.Log;

import com.bravevia.solution.model.User;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UserData {

	//Save User Data
	private SessionManager sm;

	public UserData(Context context) {

		// Every instance opens the store under this same fixed name, so separate UserData objects
		// read and write the same entries.
		sm = new SessionManager(context, "com.idev.fonu.userdata");
	}

	/**
	 * Writes all fields in one pass, and a later updateUser call overwrites them. Two values skip
	 * null (parentId and profilePhoto), and the balance is written unformatted.
	 */
	public void init(String _id,
					 String userId,
					 String name,
					 String referralCode,
					 String parentId,
					 String vipStatus,
					 String profilePhoto,
					 String gender,
					 String birthday,
					 long totalEarnAsCreator,
					 long totalAdsShowing,
					 long totalLikes,
					 long coins,
					 double totalBalance,
					 String verified,
					 boolean hasParent,
					 String pubId,
					 long todayCoins,
					 long todayDisplayAdsCoins,
					 long todayWatchAdsCoins,
					 long lifeCoins,
					 boolean verifiedBag){
		sm.setString(Key._id, _id);
		sm.setString(Key.userId, userId);
		sm.setString(Key.name, name);
		sm.setString(Key.referralCode, referralCode);
		sm.setString(Key.birthday, birthday);
		sm.setString(Key.pubId, pubId);
		// A null parent id or photo does not overwrite anything, so the value stored by an earlier
		// call stays in place.
		if (parentId != null) sm.setString(Key.parentUserId, parentId);
		if (profilePhoto != null) sm.setString(Key.profilePhoto, profilePhoto);
		sm.setString(Key.vipStatus, vipStatus);
		sm.setString(Key.verified, verified);
		sm.setString(Key.gender, gender);
		// String concatenation uses the double's default text, so 12.5 is stored as "12.5" and not
		// as "12.50" the way setTotalBalance would store it. A large value can come out in
		// exponent form such as "1.0E7", which getTotalBalance still parses.
		sm.setString(Key.totalBalance, "" + totalBalance);
		sm.setLongValue(Key.totalEarnAsCreator, totalEarnAsCreator);
		sm.setLongValue(Key.totalAdsShowing, totalAdsShowing);
		sm.setLongValue(Key.totalLikes, totalLikes);
		// The liked counter is refreshed from totalLikes on every init, which replaces any value
		// set earlier through setLiked.
		setLiked(totalLikes);
		sm.setLongValue(Key.coins, coins);
		sm.setBooleanValue(Key.hasParent, hasParent);

		// If writing the flag throws, the exception message is logged and a second write stores
		// false.
		try {
			setVerifiedBag(verifiedBag);
			Log.d("ttttx", verifiedBag + "");
		} catch (Exception e) {
			Log.d("tttt", e.getMessage());
			setVerifiedBag(false);
		}

		setTodayCoins(todayCoins);
		setTodayDisplayAdsCoins(todayDisplayAdsCoins);
		setTodayWatchAdsCoins(todayWatchAdsCoins);
		setLifeCoins(lifeCoins);

	}

	/**
	 * The user data is written before the login flag, so the flag only becomes true once init has
	 * finished.
	 */
	public void loginAsUser(User user) {

		updateUser(user);

		login();
	}

	public void updateUser(User user) {
		init(user.get_id(),
				user.getUserId(),
				user.getName(),
				user.getReferralCode(),
				user.getParentUserId(),
				user.getVipStatus(),
				user.getProfilePhoto(),
				user.getGender(),
				user.getBirthday(),
				user.getEarnedAsCreator(),
				user.getTotalAdsShowing(),
				user.getTotalLikes(),
				user.getCoins(),
				user.getTotalBalance(),
				user.getVerified(),
				user.isHasParent(),
				user.getPubId(),
				user.getTodayCoins(),
				user.getTodayDisplayAdsCoins(),
				user.getTodayWatchAdsCoins(),
				user.getLifeCoins(),
				user.isVerifiedBag());
	}

	/**
	 * This is the only method that writes the flag, and only loginAsUser calls it.
	 */
	private void login() {
		sm.setBooleanValue(Key.isLogin, true);
	}

	public void logout() {
		sm.clear();
	}

	/**
	 * Uses false as the default, so a store that was never logged into reads as logged out.
	 */
	public boolean isLogin() {
		return sm.getBooleanValue(Key.isLogin, false);
	}

	public String get_id() {
		return sm.getString(Key._id);
	}

	public String getUserId() {
		return sm.getString(Key.userId);
	}

	public String getName() {
		return sm.getString(Key.name);
	}

	public void setName(String name) {
		sm.setString(Key.name, name);
	}

	public String getReferralCode() {
		return sm.getString(Key.referralCode);
	}

	public String getParentUserId() {
		return sm.getString(Key.parentUserId);
	}

	public String getVipStatus() {
		return sm.getString(Key.vipStatus);
	}

	public void setVipStatus(String vipStatus) {
		sm.setString(Key.vipStatus, vipStatus);
	}

	public String getPubId() {
		return sm.getString(Key.pubId);
	}

	public void setPubId(String pubId) {
		sm.setString(Key.pubId, pubId);
	}

	public void setLiked(long liked) {
		sm.setLongValue(Key.liked, liked);
	}

	public long getLiked() {
		return sm.getLongValue(Key.liked);
	}

	public void setFollowing(long following) {
		sm.setLongValue(Key.following, following);
	}

	public long getFollowing() {
		return sm.getLongValue(Key.following);
	}

	public void setFollowers(long followers) {
		sm.setLongValue(Key.followers, followers);
	}

	public long getFollowers() {
		return sm.getLongValue(Key.followers);
	}

	/**
	 * The int is widened to long for storage, and that is why the getter returns a long.
	 */
	public void setReferrals(int referrals) {
		sm.setLongValue(Key.referrals, referrals);
	}

	public long getReferrals() {
		return sm.getLongValue(Key.referrals);
	}

	/**
	 * A stored path that is empty or only whitespace, such as "  ", comes back as null, so callers
	 * can test for null alone.
	 */
	public String getProfilePhoto() {
		String profilePath = sm.getString(Key.profilePhoto);

		if (profilePath.trim().isEmpty()) return null;

		return profilePath;
	}

	/**
	 * Reads the same key that setTodayCoins writes, even though the getter's name is singular.
	 */
	public long getTodayCoin() {
		return sm.getLongValue(Key.todayCoins);
	}

	public void setTodayCoins(long todayCoins) {
		sm.setLongValue(Key.todayCoins, todayCoins);
	}

	public long getTodayDisplayAdsCoins() {
		return sm.getLongValue(Key.todayDisplayAdsCoins);
	}

	public void setTodayDisplayAdsCoins(long todayDisplayAdsCoins) {
		sm.setLongValue(Key.todayDisplayAdsCoins, todayDisplayAdsCoins);
	}

	public long getTodayWatchAdsCoins() {
		return sm.getLongValue(Key.todayWatchAdsCoins);
	}

	public void setTodayWatchAdsCoins(long todayWatchAdsCoins) {
		sm.setLongValue(Key.todayWatchAdsCoins, todayWatchAdsCoins);
	}

	public long getLifeCoins() {
		return sm.getLongValue(Key.lifeCoins);
	}

	public void setLifeCoins(long lifeCoins) {
		sm.setLongValue(Key.lifeCoins, lifeCoins);
	}

	public void setVideoSize(long videoSize) {
		sm.setLongValue(Key.videos, videoSize);
	}

	/**
	 * Passes an explicit default of 0 for a store that never had setVideoSize called.
	 */
	public long getVideosSize() {
		return sm.getLongValue(Key.videos, 0L);
	}

	public void setProfilePhoto(String path) {
		sm.setString(Key.profilePhoto, path);
	}

	public String getGender() {
		return sm.getString(Key.gender);
	}

	public void setGender(String gender) {
		sm.setString(Key.gender, gender);
	}

	public String getBirthday() {
		return sm.getString(Key.birthday);
	}

	public void setBirthday(String birthday) {
		sm.setString(Key.birthday, birthday);
	}

	public long getTotalEarnAsCreator() {
		return sm.getLongValue(Key.totalEarnAsCreator);
	}

	public void setTotalEarnAsCreator(long totalEarnAsCreator) {
		sm.setLongValue(Key.totalEarnAsCreator, totalEarnAsCreator);
	}

	public long getTotalAdsShowing() {
		return sm.getLongValue(Key.totalAdsShowing);
	}

	public void setTotalAdsShowing(long totalAdsShowing) {
		sm.setLongValue(Key.totalAdsShowing, totalAdsShowing);
	}

	public long getTotalLikes() {
		return sm.getLongValue(Key.totalLikes);
	}

	public void setTotalLikes(long totalLikes) {
		sm.setLongValue(Key.totalLikes, totalLikes);
	}

	public long getCoins() {
		return sm.getLongValue(Key.coins);
	}

	public void setCoins(long coins) {
		sm.setLongValue(Key.coins, coins);
	}

	/**
	 * Parses whatever text is stored, in either the two-digit form or the raw form from init. When
	 * the key is missing, the default "0" gives 0.0.
	 */
	public double getTotalBalance() {
		return Double.parseDouble(sm.getString(Key.totalBalance, "0"));
	}

	/**
	 * Returns the stored text as it is, so its format depends on whether init or setTotalBalance
	 * wrote it last.
	 */
	public String getTotalBalanceString() {
		return sm.getString(Key.totalBalance, "0");
	}

	public void setTotalBalance(double totalBalance) {
		// The plain digits (no exponent) are split here, so 12.5 is stored as "12.50" and 3.14159 as
		// "3.14"; extra digits are cut off, not rounded.
		String[] value = BigDecimal.valueOf(totalBalance).setScale(2, RoundingMode.DOWN).toPlainString().split("\\.");

		// After setScale(2) the fractional part is always present, even for whole numbers: 7.0
		// becomes "7.00", which splits into "7" and "00".
		int subAfterDot = value[1].length();

		// Always keep exactly two digits after the dot
		String result;
		if (subAfterDot == 1) {
			result = value[1] + "0";
		} else {
			// Keeps the first two fractional digits. For 3.14159 the fraction "14" is kept, which
			// gives "3.14".
			result = value[1].substring(0, 2);
		}

		// A negative balance keeps its sign on the integer part. For example, -0.5 is stored as
		// "-0.50", and parseDouble reads that back as -0.5.
		sm.setString(Key.totalBalance, value[0] + "." + result);
	}

	public String getVerifiedStatus() {
		return sm.getString(Key.verified);
	}

	public void setVerifiedStatus(String verified) {
		sm.setString(Key.verified, verified);
	}

	public boolean isHasParent() {
		return sm.getBooleanValue(Key.hasParent);
	}

	public void setHasParent(boolean hasParent) {
		sm.setBooleanValue(Key.hasParent, hasParent);
	}

	public boolean isVerifiedBag() {
		return sm.getBooleanValue(Key.verifiedBag);
	}

	public void setVerifiedBag(boolean verifiedBag) {
		sm.setBooleanValue(Key.verifiedBag, verifiedBag);
	}

	/**
	 * These strings are the storage keys. Changing one means values saved under the old key are no
	 * longer read.
	 */
	private interface Key {

		//Base Data
		String isLogin = "_is_login";
		String _id = "__id";
		String userId = "_userId";
		String name = "_name";
		String referralCode = "_referralCode";
		String parentUserId = "_parentUserId";
		String vipStatus = "_vipStatus";
		String pubId = "_pubId";
		String liked = "_liked";
		String following = "_following";
		String followers = "_followers";
		String referrals = "_referrals";
		String profilePhoto = "_profilePhoto";
		String gender = "_gender";
		String birthday = "_birthday";
		String totalEarnAsCreator = "_totalEarnAsCreator";
		String totalAdsShowing = "_totalAdsShowing";
		String totalLikes = "_totalLikes";
		String coins = "_coins";
		String totalBalance = "_totalBalance";
		String todayCoins = "_todayCoins";
		String todayDisplayAdsCoins = "_todayDisplayAdsCoins";
		String todayWatchAdsCoins = "_todayWatchAdsCoins";
		String lifeCoins = "_lifeCoins";
		String verified = "_verified";
		String hasParent = "_hasParent";
		/**
		 * Holds the value passed to setVideoSize, even though the key is named videos.
		 */
		String videos = "_videos";
		String verifiedBag = "_verifiedBag";
	}

}
