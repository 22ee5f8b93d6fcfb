/*
 * Builds the reward screen from locally stored user data and one server call. onCreateView reads
 * coin counts, the profile photo and the VIP status from UserData, hides the ad sections for VIP
 * users, and links buttons to the rules, upgrade and referrals screens and to a mail composer. It
 * then calls findHistory, which requests the "income" coin history and hands the list to
 * showHistoryList. showHistoryList switches between the list and the shared resultMessageView. The
 * inflated root is kept in view so onStart can rewrite the counters each time the fragment becomes
 * visible.
 */
package com.bravevia.solution.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.ReferralsActivity;
import com.bravevia.solution.activity.RulesActivity;
import com.bravevia.solution.activity.UpgradeActivity;
import com.bravevia.solution.adapter.RewardAdapter;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.History;
import com.bravevia.solution.model.VipStatus;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.UserData;

import java.util.List;

public class RewardFragment extends Fragment {

    /**
     * Visible only when the history has entries; showHistoryList hides it otherwise.
     */
    private RecyclerView recyclerView;
    public TextView resultMessageView;
    private RetrofitApi api;

    private UserData userData;
    private Context context;
    private ImageView ivBack;

    /**
     * Root view kept from onCreateView; onStart reads it, which works because the fragment
     * lifecycle calls onCreateView before onStart.
     */
    private View view;
    private TextView tvUpgrade, tvUpgrade1, tvUpgrade2, tvReferrals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        userData = new UserData(getContext());
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        View rootView = inflater.inflate(R.layout.fragment_reward, container, false);
        view = rootView;
        ivBack = rootView.findViewById(R.id.iv_back);
        tvUpgrade = rootView.findViewById(R.id.tv_upgrade);
        tvUpgrade1 = rootView.findViewById(R.id.tv_upgrade1);
        tvUpgrade2 = rootView.findViewById(R.id.tv_upgrade2);
        tvReferrals = rootView.findViewById(R.id.tv_referrals);
        resultMessageView = rootView.findViewById(R.id.resultMessageView);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        ((TextView) rootView.findViewById(R.id.today_coins)).setText(""+userData.getTodayCoin());
        ((TextView) rootView.findViewById(R.id.total_coins)).setText(""+userData.getCoins());
        ((TextView) rootView.findViewById(R.id.watching_ads_coins)).setText(""+userData.getTodayWatchAdsCoins());
        // The photo is loaded only when one is stored; otherwise the image the layout declares
        // stays in place.
        if (userData.getProfilePhoto() != null)
            Glide.with(context).load(userData.getProfilePhoto()).into((ImageView)rootView.findViewById(R.id.iv_user));

        rootView.findViewById(R.id.help_i).setOnClickListener(v -> {
            openMail("support@mail.example");
        });

        rootView.findViewById(R.id.rules_1).setOnClickListener(v -> {
            startActivity(new Intent(context, RulesActivity.class));
        });
        rootView.findViewById(R.id.rules_2).setOnClickListener(v -> {
            startActivity(new Intent(context, RulesActivity.class));
        });

        // Any status other than NONE_VIP counts as VIP here. The two ad blocks become INVISIBLE
        // and keep their space, while the three t_l views become GONE and their space collapses.
        if (!userData.getVipStatus().equals(VipStatus.NONE_VIP)){
            rootView.findViewById(R.id.ll_ads).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.ll_adss).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.t_l_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.t_l_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.t_l_3).setVisibility(View.GONE);
        }

        tvReferrals.setOnClickListener(v->{
            startActivity(new Intent(getContext(), ReferralsActivity.class));
        });

        tvUpgrade2.setOnClickListener(v->{
            startActivity(new Intent(getContext(), UpgradeActivity.class));
        });
        tvUpgrade1.setOnClickListener(v->{
            startActivity(new Intent(getContext(), UpgradeActivity.class));
        });

        tvUpgrade.setOnClickListener(v->{
            startActivity(new Intent(getContext(), UpgradeActivity.class));
        });
        ivBack.setOnClickListener(v->{
            // Hands the tap to the host activity's back handling, so the screen closes the same
            // way as with the system back key.
            getActivity().onBackPressed();
        });
        // Started last, after every view is bound, because both callbacks write to
        // resultMessageView and recyclerView.
        findHistory();
        return rootView;
    }

    /**
     * Sends an ACTION_SEND intent with the address in EXTRA_EMAIL as a one-element array, and the
     * message/rfc822 type asks for apps that handle mail. If no app accepts it, startActivity
     * throws ActivityNotFoundException and a short toast is shown instead of a crash.
     */
    private void openMail(String email) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.setType("message/rfc822");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Can't open", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after onCreateView and again on every return to the screen, overwriting the plain
     * numbers set there with Extra.getLikesAsString formatting. total_coins is taken from
     * getLifeCoins at this point, and display_ads_coins is filled only here.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((TextView) view.findViewById(R.id.today_coins)).setText(Extra.getLikesAsString(userData.getTodayCoin()));
        ((TextView) view.findViewById(R.id.total_coins)).setText(Extra.getLikesAsString(userData.getLifeCoins()));
        ((TextView) view.findViewById(R.id.watching_ads_coins)).setText(Extra.getLikesAsString(userData.getTodayWatchAdsCoins()));
        ((TextView) view.findViewById(R.id.display_ads_coins)).setText(Extra.getLikesAsString(userData.getTodayDisplayAdsCoins()));
    }

    /**
     * Asks the server for the "income" history; on failure the error text from the response is
     * shown where the list would be.
     */
    private void findHistory() {
        new Request<>(new ResponseListener<List<History>>() {
            @Override
            public void onSuccess(Response<List<History>> response) {
                showHistoryList(response.getBody());
            }

            @Override
            public void onFailed(ResponseError error) {
                resultMessageView.setVisibility(View.VISIBLE);
                resultMessageView.setText(error.getMassage());
            }
        }).enqueue(api.coinHistory("income"));
    }

    /**
     * An empty list shows "No record" and hides the list. A non-empty one gets a new linear layout
     * manager and a new adapter on each call, with nested scrolling turned off so the list scrolls
     * with its parent, and "+" is passed as the adapter's third argument.
     */
    public void showHistoryList(List<History> historyList) {
        if (historyList.size() != 0) {
            resultMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new RewardAdapter(context, historyList,"+"));
        } else {
            resultMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            resultMessageView.setText("No record");
        }
    }
}
