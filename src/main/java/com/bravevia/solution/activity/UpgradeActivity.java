/*
 * Lets the user pick one of three VIP tiers and a plan in a bottom sheet, then records the upgrade
 * on the server through upgradeToVip, which saves the new status locally and opens HomeActivity.
 * The sheet's choice is kept in the vipStatus, selectedMonth and prices fields, and every call to
 * upgradeToVip from startPayment or onPaymentSuccess reads them, so they must be set first.
 * Cashfree web checkout, started by cashfreePg, reports back through onPaymentVerify, which polls
 * the server's order status until it leaves ACTIVE and upgrades on PAID. Google Play purchases go
 * from googleBilling to launchBillingFlow, then through the listener built in onCreate to
 * handlePurchase. handlePurchase uses processedPurchaseTokens and the one-shot
 * paymentSuccessCallback to run the upgrade once per new token.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutTheme;
import com.cashfree.pg.core.hidden.CFPaymentService;
import com.google.common.collect.ImmutableList;
import com.bravevia.solution.R;
import com.bravevia.solution.fragments.UpgradeDialogFragment;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.User;
import com.bravevia.solution.model.VipStatus;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The activity is its own Cashfree checkout callback once onCreate registers it, so
 * onPaymentVerify and onPaymentFailure arrive here.
 */
public class UpgradeActivity extends BaseActivity implements CFCheckoutResponseCallback {

    private ImageView ivBack;
    private LinearLayout vip1Card, vip2Card, vip3Card;
    /**
     * Both defaults point at tier 3, so pressing upgrade before tapping any card opens the sheet
     * for tier 3.
     */
    private VipStatus.VipFees currentFees = new VipStatus.Vip3Fees();
    private String currentSelected = VipStatus.VIP_3;
    private RetrofitApi api;
    /**
     * Set together by the bottom sheet listener and read by every upgradeToVip call; until a plan
     * is chosen they hold null and zero.
     */
    private String vipStatus;
    private int selectedMonth;
    private int prices;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * One-shot hook: handlePurchase and acknowledgePurchase run it only when non-null and then
     * clear it, so one armed callback upgrades at most once.
     */
    Runnable paymentSuccessCallback;
    /**
     * Tokens already seen in this activity's lifetime; queryPurchases fills it with earlier
     * purchases, so handlePurchase can tell a fresh purchase from a replayed one. Nothing shown
     * removes entries.
     */
    public List<String> processedPurchaseTokens = new ArrayList<>();


    /**
     * Callback shape taking a VIP status, a month count and a price.
     */
    public interface OnPayListener {
        void onPay(String vipStatus, int months, int prices);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);


        // UI Initialization
        ivBack = findViewById(R.id.iv_back);
        vip1Card = findViewById(R.id.b_v1);
        vip2Card = findViewById(R.id.b_v2);
        vip3Card = findViewById(R.id.b_v3);
        api = RetrofitClient.getInstance(this).getRetrofitApi();

        // Click Listeners
        vip1Card.setOnClickListener(v -> onSelect(VipStatus.VIP_1, new VipStatus.Vip1Fees()));
        vip2Card.setOnClickListener(v -> onSelect(VipStatus.VIP_2, new VipStatus.Vip2Fees()));
        vip3Card.setOnClickListener(v -> onSelect(VipStatus.VIP_3, new VipStatus.Vip3Fees()));

        // The sheet is shown only while Network reports a connection; offline taps get a toast and
        // nothing else.
        findViewById(R.id.upgrade_button).setOnClickListener(v -> {
            if (Network.isConnected(this))
                showUpgradeBottomSheet();
            else Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();

        });
        ivBack.setOnClickListener(v -> onBackPressed());

        // Receives results of launched billing flows. The response code is shown as a toast for
        // every result, but purchases are handed on only when the code is OK and the list is
        // non-null.
        purchasesUpdatedListener = (billingResult, purchases) -> {
            Toast.makeText(this, "onPurchasesUpdated: " + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        };
        // Pending purchases are enabled for one-time products only, matching the INAPP product
        // type used by googleBilling and queryPurchases.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup triggers queryPurchases; any other result leaves earlier
                // purchases unrecorded and unconsumed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Handle disconnection - Can be left empty
            }
        });

        // Cashfree Payment Initialization
        try {
            // Registers this activity for checkout results; if Cashfree throws here, the stack
            // trace is printed and later Cashfree results are not delivered to this activity.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (CFException e) {
            e.printStackTrace();
        }
    }

    // Show Upgrade Bottom Sheet
    private void showUpgradeBottomSheet() {
        UpgradeDialogFragment dialogFragment = new UpgradeDialogFragment();
        dialogFragment.setVipStatus(currentSelected); // "v1", "v2", or "v3" based on selection
        // Runs when the user confirms a plan: the sheet is dismissed first, the choice is stored
        // in the fields, then payment starts.
        dialogFragment.setListener((vipStatus, month, price) -> {
            // Handle the payment / upgrade process
            dialogFragment.dismiss();
            // The this. prefixes are required because the lambda parameters carry the same names
            // as the fields.
            this.vipStatus = vipStatus;
            this.selectedMonth = month;
            this.prices = price;
            try {
                startPayment(price);
            } catch (Exception e) {
                Toast.makeText(this, "No UPI app found. please install one to continue", Toast.LENGTH_SHORT).show();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
    }

    // Select VIP Option
    private void onSelect(String userStatus, VipStatus.VipFees fees) {
        // All three cards are dimmed first and only the matching one is restored. For example,
        // tapping the second card leaves the first and third at 0.3 and the second at 1.
        vip1Card.setAlpha(0.3f);
        vip2Card.setAlpha(0.3f);
        vip3Card.setAlpha(0.3f);

        currentSelected = userStatus;
        currentFees = fees;

        // The switch compares against the literal strings; a status equal to none of them leaves
        // all three cards dimmed.
        switch (userStatus) {
            case "v1":
                vip1Card.setAlpha(1f);
                break;
            case "v2":
                vip2Card.setAlpha(1f);
                break;
            case "v3":
                vip3Card.setAlpha(1f);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish() after super makes sure the activity closes even if the back-press handling did
        // not close it.
        super.onBackPressed();
        finish();
    }

    private void startPayment(int amount) {
        // Arms the one-shot callback that a later Google Play purchase in handlePurchase would
        // fire.
        paymentSuccessCallback = () -> {
            // Code to run after payment is successful
            onPaymentSuccess();
        };
        // The upgrade request is sent at once with the stored fields; the amount parameter is not
        // read here.
        upgradeToVip(vipStatus, selectedMonth, prices);
    }

    private void cashfreePg(int amount) {
        // Loading dialog stays up until the order request answers, in either callback.
        showLoadingDialog(false, false);
        new Request<>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> data) {
                // The server body is a loose map; both keys are cast to String, so a missing key
                // yields null and a non-string value throws ClassCastException here, outside the
                // try.
                String paymentSessionId = ((String) data.getBody().get("payment_session_id"));
                String order_id = ((String) data.getBody().get("order_id"));
                CFPaymentService cfPaymentService = CFPaymentService.getInstance();
                try {
                    // The session targets the SANDBOX environment and carries the server-issued
                    // session id and order id.
                    CFSession cfSession = new CFSession.CFSessionBuilder()
                            .setEnvironment(CFSession.Environment.SANDBOX)
                            .setPaymentSessionID(paymentSessionId)
                            .setOrderId(order_id)
                            .build();

                    CFWebCheckoutTheme cfTheme = new CFWebCheckoutTheme.CFWebCheckoutThemeBuilder()
                            .setNavigationBarBackgroundColor("#7847E8")
                            .build();

                    CFWebCheckoutPayment cfDropCheckoutPayment = new CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder()
                            .setSession(cfSession)
                            .setCFWebCheckoutUITheme(cfTheme)
                            .build();
                    // Opens Cashfree's web checkout; its outcome comes back through
                    // onPaymentVerify or onPaymentFailure.
                    cfPaymentService.doPayment(UpgradeActivity.this, cfDropCheckoutPayment);
                } catch (Exception e) {
                    Toast.makeText(UpgradeActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the checkout launch threw, so the loading dialog never
                // outlives this callback.
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(UpgradeActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.createCashfreeOrder(amount, "ust", "9000000000"));
    }

    @Override
    public void onPaymentVerify(String orderID) {
        showLoadingDialog(false, false);
        new Request<>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> data) {
                // A missing status key gives null, which matches neither case below and just
                // closes the dialog.
                String resp = ((String) data.getBody().get("status"));
                // PAID starts the upgrade and, since PAID is not ACTIVE, also reaches the else
                // branch and dismisses the dialog. ACTIVE re-sends the verify request at once with
                // no delay, showing the loading dialog again each round.
                if (Objects.equals(resp, "PAID"))
                    onPaymentSuccess();
                if (Objects.equals(resp, "ACTIVE"))
                    onPaymentVerify(orderID);
                else dismissLoadingDialog();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(UpgradeActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.verifyCashfreeOrder(orderID));
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderID) {
        // Only logs and toasts; no upgrade or retry follows a failed payment.
        Log.e("Cashfree", "Payment Failed: " + cfErrorResponse.getMessage());
        Toast.makeText(this, "Payment Failed: " + cfErrorResponse.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void onPaymentSuccess() {
        upgradeToVip(vipStatus, selectedMonth, prices);
    }

    private void upgradeToVip(String vipStatus, int months, int prices) {
        showLoadingDialog(false, false);
        new Request<>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> data) {
                dismissLoadingDialog();
                // Local VIP status is updated only after the server accepts the upgrade; a failed
                // request leaves UserData untouched.
                new UserData(UpgradeActivity.this).setVipStatus(vipStatus);
                Toast.makeText(UpgradeActivity.this, "success", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(UpgradeActivity.this, HomeActivity.class);
                startActivity( i);
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(UpgradeActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.upgradeTo(new RequestBody.UpgradeBody(vipStatus, months, prices)));
    }

    private void googleBilling(String id) {
        showLoadingDialog();
        // Asks Play for a single one-time product with the given id; the answer arrives
        // asynchronously on the listener below.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(id)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                .build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Expects the id to resolve to at least one product, since get(0) throws on an
                    // empty details list.
                    launchBillingFlow(queryProductDetailsResult.getProductDetailsList().get(0)); // Launch billing flow
                } else {
                    Toast.makeText(UpgradeActivity.this, "Failed..:" + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
                // Dismissed after either branch, so a failed query still clears the loading
                // dialog.
                dismissLoadingDialog();
            }
        });
    }

    public void launchBillingFlow(ProductDetails product) {
        // Starts the Play purchase screen for the one product; the result is delivered to
        // purchasesUpdatedListener, not returned here.
        billingClient.launchBillingFlow(this,
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .build()))
                        .build()
        );
    }


    public void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases go on; PENDING ones are ignored here and can only be picked up
        // again through later updates or queryPurchases.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!isAlreadyPurchased(purchase)) {
                // The token is recorded even when no callback is armed, so a repeat delivery of
                // the same purchase never fires the upgrade later.
                processedPurchaseTokens.add(purchase.getPurchaseToken());
                if (paymentSuccessCallback != null) {
                    // Consuming lets the same one-time product be bought again; it runs
                    // asynchronously, while the callback runs at once without waiting for the
                    // consume result.
                    consumePurchase(purchase);
                    paymentSuccessCallback.run();
                    // Cleared after running so a second purchase in the same batch does not
                    // upgrade twice.
                    paymentSuccessCallback = null;
                }
            }
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Acknowledges by purchase token; on success it follows the same consume and one-shot
        // callback steps as handlePurchase.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Purchase acknowledged successfully
                    Toast.makeText(UpgradeActivity.this, "Purchase successfully", Toast.LENGTH_SHORT).show();

                    if (paymentSuccessCallback != null) {
                        consumePurchase(purchase);
                        paymentSuccessCallback.run();
                        paymentSuccessCallback = null;
                    }
                } else {
                    // Handle acknowledgment failure
                    Toast.makeText(UpgradeActivity.this, "Failed to purchase: " + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // A failed query is only logged, so earlier purchases stay unrecorded and
                        // unconsumed for this activity.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e("Billing", "Error querying purchases: " + billingResult.getResponseCode());
                        } else {
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    // Process each purchase
                                    processedPurchaseTokens.add(purchase.getPurchaseToken());
                                    // Every returned purchase is consumed without running any
                                    // upgrade, so purchases from earlier sessions never grant VIP
                                    // here.
                                    consumePurchase(purchase);
                                }
                            }
                        }
                    }
                }
        );
    }

    public void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The result is only logged; a failed consume is not retried, and the token stays in
        // processedPurchaseTokens.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Item consumed successfully
                    Log.d("Billing", "Item consumed successfully: " + purchaseToken);
                } else {
                    // Handle consumption failure
                    Log.d("Billing", "Failed to consume item: " + billingResult.getResponseCode());
                }
            }
        });
    }

    private boolean isAlreadyPurchased(Purchase purchase) {

        // Linear scan over all recorded tokens; Objects.equals also copes with a null token, and
        // duplicate entries do not change the result.
        for (String token : processedPurchaseTokens) {
            if (Objects.equals(token, purchase.getPurchaseToken()))
                return true;
        }
        return false;
    }
}
