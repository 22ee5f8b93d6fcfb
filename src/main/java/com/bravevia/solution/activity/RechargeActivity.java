/*
 * Lets a user pick a recharge amount, from six preset buttons or by typing it, then pays through
 * the Cashfree web checkout and credits the balance on the server once the payment is confirmed.
 * onCreate wires the views, registers this activity as the Cashfree checkout callback and connects
 * a Google Play BillingClient, which consumes any leftover purchases once setup succeeds. The
 * continue button calls startPayment, which stores paymentSuccessCallback and asks the server for
 * a Cashfree order. Cashfree then calls onPaymentVerify, which polls the order status and on PAID
 * calls onPaymentSuccess to post the credit. selectedAmount is shared state written by the presets
 * and the text field and read by every payment step, while the billing methods share
 * processedPurchaseTokens and paymentSuccessCallback so that each stored callback runs at most
 * once.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.razorpay.PaymentResultListener;
import com.bravevia.solution.R;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.User;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as its own text watcher for the amount field, as the Razorpay result listener and as the
 * Cashfree checkout callback, so all three sources report back into the same selectedAmount and
 * success path.
 */
public class RechargeActivity extends BaseActivity implements TextWatcher, PaymentResultListener, CFCheckoutResponseCallback {

    private RetrofitApi api;
    private ImageView ivBack;
    private TextView r100;
    private TextView r200;
    private TextView r300;
    private TextView r400;
    private TextView r500;
    private TextView r600;
    private TextView output;

    private EditText inrInput;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Set by startPayment and cleared to null right after it runs in handlePurchase or
     * acknowledgePurchase, so a second purchase event for the same payment finds it null and
     * credits nothing.
     */
    Runnable paymentSuccessCallback;
    /**
     * Tokens of purchases already handled, kept only in memory for the life of this activity;
     * queryPurchases adds tokens without checking, so the list may hold duplicates, which
     * isAlreadyPurchased tolerates.
     */
    public List<String> processedPurchaseTokens = new ArrayList<>();
    /**
     * Whole units chosen by the user; 0 means nothing chosen. The continue button accepts only
     * values of 100 or more.
     */
    public int selectedAmount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        api = RetrofitClient.getInstance(this).getRetrofitApi();

        ivBack = findViewById(R.id.iv_back);
        r100 = findViewById(R.id.r_100);
        r200 = findViewById(R.id.r_200);
        r300 = findViewById(R.id.r_300);
        r400 = findViewById(R.id.r_400);
        r500 = findViewById(R.id.r_500);
        r600 = findViewById(R.id.r_600);
        output = findViewById(R.id.will_receive);

        inrInput = findViewById(R.id.inr_input);
        inrInput.setOnClickListener(view -> {
            // Tapping the field with fewer than three characters resets the selection to 0;
            // otherwise it reapplies the typed amount, which also removes any preset highlight
            // unless the amount equals a preset.
            onSelectAmount(inrInput.getText().toString().length() < 3 ? 0 : selectedAmount);
        });
        inrInput.addTextChangedListener(this);

        r100.setOnClickListener(view -> {
            onSelectAmount(100);
        });
        r200.setOnClickListener(view -> {
            onSelectAmount(200);
        });
        r300.setOnClickListener(view -> {
            onSelectAmount(300);
        });
        r400.setOnClickListener(view -> {
            onSelectAmount(400);
        });
        r500.setOnClickListener(view -> {
            onSelectAmount(500);
        });
        r600.setOnClickListener(view -> {
            onSelectAmount(600);
        });

        findViewById(R.id.continue_button).setOnClickListener(view -> {
            // The connectivity check comes first, so the minimum-amount check is never reached
            // while offline.
            if (!Network.isConnected(this)) {
                Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
                return;
            }
            // Typed values count too: "099" passes the three-character display rule in
            // onTextChanged but parses to 99 and is rejected here.
            if (selectedAmount >= 100) {
                startPayment(selectedAmount);
            } else {
                Toast.makeText(this, "Single recharge limit is $100 min.", Toast.LENGTH_SHORT).show();
            }
        });

        ivBack.setOnClickListener(view -> {
            onBackPressed();
        });


        // Initialize the PurchasesUpdatedListener
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // Purchases arriving with any other response code, or with a null list, are
                // dropped without feedback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // Handle the purchase and give products to the user
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        };

        // Initialize the BillingClient
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // Start connection to Google Play Billing
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The BillingClient is ready, consume any purchases left over
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Runs only when setup returns OK; a failed setup leaves old purchases
                    // unconsumed and their tokens unrecorded.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // A CFException here is only printed, leaving this activity unregistered for Cashfree
        // results.
        try {
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (CFException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any value other than the six presets, such as 0 or a typed 250, leaves every preset
     * unhighlighted after clearSelectedItems.
     */
    private void onSelectAmount(int amount) {
        selectedAmount = amount;
        // 0 is shown as "N/A" instead of a number.
        output.setText(amount != 0 ? "" + amount : "N/A");
        // Resetting all six backgrounds before the switch keeps exactly one or zero presets
        // highlighted.
        clearSelectedItems();
        switch (amount) {
            case 100:
                r100.setBackgroundResource(R.drawable.bg_rupees_y);
                break;
            case 200:
                r200.setBackgroundResource(R.drawable.bg_rupees_y);
                break;
            case 300:
                r300.setBackgroundResource(R.drawable.bg_rupees_y);
                break;
            case 400:
                r400.setBackgroundResource(R.drawable.bg_rupees_y);
                break;
            case 500:
                r500.setBackgroundResource(R.drawable.bg_rupees_y);
                break;
            case 600:
                r600.setBackgroundResource(R.drawable.bg_rupees_y);
                break;

        }
    }

    private void clearSelectedItems() {
        r100.setBackgroundResource(R.drawable.rupees_background);
        r200.setBackgroundResource(R.drawable.rupees_background);
        r300.setBackgroundResource(R.drawable.rupees_background);
        r400.setBackgroundResource(R.drawable.rupees_background);
        r500.setBackgroundResource(R.drawable.rupees_background);
        r600.setBackgroundResource(R.drawable.rupees_background);
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling so this activity is removed even if
        // that handling kept it.
        super.onBackPressed();
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Trimming lets stray spaces around the digits still parse.
        String t = charSequence.toString().trim();
        if (!t.isEmpty()) {
            // The amount is stored before the length check, so a two-digit entry like "50" still
            // sets selectedAmount to 50 even though the output shows "N/A". Parsing expects only
            // digits that fit in an int.
            selectedAmount = Integer.parseInt(t);
            // Fewer than three characters switches the text to the warning color and hides the
            // amount; three or more restores white text and shows the value.
            if (t.length() < 3) {
                inrInput.setTextColor(Color.parseColor("#AE2044"));
                output.setText("N/A");
            } else {
                inrInput.setTextColor(Color.parseColor("#FFFFFF"));
                output.setText("" + selectedAmount);
            }
        } else {
            // Clearing the field resets the amount to 0 but leaves the previous output text in
            // place.
            selectedAmount = 0;
        }
    }


    private void startPayment(int amount) {

        // The callback stays pending until a Play Billing purchase event runs it; the Cashfree
        // path instead reaches onPaymentSuccess through onPaymentVerify.
        paymentSuccessCallback = () -> {
            onPaymentSuccess();
        };
        // The amount is scaled by 100 for the order request, for example 250 becomes 25000, while
        // addMoney later sends the unscaled selectedAmount.
        cashfreePg(amount*100);
    }

    private void cashfreePg(int amount) {
        // The dialog stays up until the order request returns, and it is dismissed on both success
        // and failure.
        showLoadingDialog(false, false);
        new Request<>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> response) {
                // The server response body must carry payment_session_id and order_id as strings;
                // both feed the CFSession below.
                String paymentSessionId = ((String) response.getBody().get("payment_session_id"));
                String orderId = ((String) response.getBody().get("order_id"));

                CFPaymentService cfPaymentService = CFPaymentService.getInstance();

                try {
                    // Builds a session for the Cashfree sandbox environment, tied to the
                    // server-created order, and wraps it in a web checkout with a themed
                    // navigation bar.
                    CFSession cfSession = new CFSession.CFSessionBuilder()
                            .setEnvironment(CFSession.Environment.SANDBOX)
                            .setPaymentSessionID(paymentSessionId)
                            .setOrderId(orderId)
                            .build();

                    CFWebCheckoutTheme cfTheme = new CFWebCheckoutTheme.CFWebCheckoutThemeBuilder()
                            .setNavigationBarBackgroundColor("#7847E8")
                            .build();

                    CFWebCheckoutPayment cfDropCheckoutPayment = new CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder()
                            .setSession(cfSession)
                            .setCFWebCheckoutUITheme(cfTheme)
                            .build();
                    // doPayment only launches the checkout; the result arrives later through
                    // onPaymentVerify or onPaymentFailure.
                    cfPaymentService.doPayment(RechargeActivity.this, cfDropCheckoutPayment);
                } catch (Exception e) {
                    // Any exception while building the session or starting checkout is shown as a
                    // toast with its message.
                    Toast.makeText(RechargeActivity.this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Runs whether or not the checkout started, since the catch above does not return.
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(ResponseError  responseError) {
                dismissLoadingDialog();
                Toast.makeText(RechargeActivity.this, responseError.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.createCashfreeOrder(amount,"ust","9000000000"));
    }

    @Override
    public void onPaymentVerify(String orderID) {
        // Each call shows the dialog again, including the repeated calls made while the status is
        // ACTIVE.
        showLoadingDialog(false, false);
        new Request<>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> response) {
                String status = ((String) response.getBody().get("status"));
                // PAID starts the credit request, then falls through to dismissLoadingDialog
                // below, because only ACTIVE returns early.
                if (Objects.equals(status, "PAID")) {
                    onPaymentSuccess();
                }
                if (Objects.equals(status, "ACTIVE")) {
                    // ACTIVE means the order is still open, so verification is requested again
                    // right away with no delay, repeating until another status or a failure is
                    // returned.
                    onPaymentVerify(orderID);
                    return;
                }
                // Any status besides ACTIVE ends here, and statuses other than PAID end with no
                // message to the user.
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(ResponseError  responseError) {
                dismissLoadingDialog();
                Toast.makeText(RechargeActivity.this, responseError.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.verifyCashfreeOrder(orderID));
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String s) {
        // Only logs and shows the message; selectedAmount and paymentSuccessCallback are left as
        // they were.
        Log.e("Cashfree", "Payment Failed: " + cfErrorResponse.getMessage());
        Toast.makeText(this, "Payment Failed: " + cfErrorResponse.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void onPaymentSuccess() {
        showLoadingDialog(false, false);
        // The credit uses selectedAmount as read at request time, and the toast reads it again
        // when the response arrives, so both see the current field value.
        new Request<>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {
                dismissLoadingDialog();
                Toast.makeText(RechargeActivity.this, "+" + selectedAmount, Toast.LENGTH_SHORT).show();
                // The returned user, carrying the updated balance, replaces the stored user before
                // HomeActivity opens on top of this activity.
                new UserData(RechargeActivity.this).updateUser(response.getBody());
                startActivity(new Intent(RechargeActivity.this, HomeActivity.class));
            }

            @Override
            public void onFailed(ResponseError  error) {
                dismissLoadingDialog();
                Toast.makeText(RechargeActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.addMoney(new RequestBody.AddMoneyBody(selectedAmount)));
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Razorpay success goes to the same server credit as Cashfree, with the payment id string
        // ignored.
        onPaymentSuccess();
    }

    @Override
    public void onPaymentError(int i, String s) {
        Toast.makeText(this, "" + s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries one in-app product by id and launches the purchase flow for the first returned
     * detail; the dialog is dismissed once the query answers, before the purchase finishes.
     */
    private void googleBilling(String id) {
        showLoadingDialog();
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                        .setProductList(ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(id)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        )).build(), new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            launchBillingFlow(queryProductDetailsResult.getProductDetailsList().get(0));
                        } else {
                            Toast.makeText(RechargeActivity.this, "Failed..:" + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                        dismissLoadingDialog();
                    }
                }
        );
    }

    /**
     * Builds flow parameters for a single product; the outcome arrives through
     * purchasesUpdatedListener, not as a return value.
     */
    public void launchBillingFlow(ProductDetails productDetails) {
        // Retrieve a value for "productDetails" by calling queryProductDetailsAsync().
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()))
                        .build();

        // Launch the billing flow
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    // Implement methods to handle purchase and acknowledgment
    public void handlePurchase(Purchase purchase) {
        // Pending or other states are skipped; such a purchase is handled only if it is reported
        // again as PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Tokens recorded by queryPurchases at startup also count, so purchases found then are
            // never credited here.
            if(!isAlreadyPurchased(purchase)){
                // The token is recorded before the callback check, so a purchase that arrives
                // while no payment is pending is marked handled and will not credit later.
                processedPurchaseTokens.add(purchase.getPurchaseToken());

                if (paymentSuccessCallback != null) {
                    // Consuming lets the same one-time product be bought again; the credit runs
                    // without waiting for the consume result.
                    consumePurchase(purchase);
                    paymentSuccessCallback.run();
                    paymentSuccessCallback = null;
                }
            }
        }
    }

    /**
     * Acknowledges the purchase token and, only on OK, consumes the purchase and runs the pending
     * callback once, the same way handlePurchase does.
     */
    private void acknowledgePurchase(Purchase purchase) {
        // Acknowledge the purchase
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Purchase acknowledged successfully, grant the product to the user
                    Toast.makeText(RechargeActivity.this, "Purchase successfully", Toast.LENGTH_SHORT).show();

                    if (paymentSuccessCallback != null) {
                        consumePurchase(purchase);
                        paymentSuccessCallback.run();
                        paymentSuccessCallback = null;
                    }
                } else {
                    // Handle acknowledgment failure
                    Toast.makeText(RechargeActivity.this, "Failed to purchase: " + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks Play for in-app purchases the user still owns and, for each one, records its token and
     * consumes it; an error code is only logged.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // Handle error
                            Log.e("Billing", "Error querying purchases: " + billingResult.getResponseCode());
                        } else if (purchasesList != null) {
                            // Process active purchases
                            for (Purchase purchase : purchasesList) {
                                processedPurchaseTokens.add(purchase.getPurchaseToken());
                                // Consuming here clears purchases left over from earlier sessions
                                // without crediting them, since no callback is run.
                                consumePurchase(purchase);//consume old purchases
                            }
                        }
                    }
                });
    }

    /**
     * Consumption is asynchronous and its result is only logged; a failed consume is not retried
     * here.
     */
    public void consumePurchase(Purchase purchase) {
        billingClient.consumeAsync(
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle consumption success
                            Log.d("Billing", "Item consumed successfully: " + purchaseToken);
                        } else {
                            // Handle consumption error
                            Log.d("Billing", "Failed to consume item: " + billingResult.getResponseCode());
                        }
                    }
                });
    }

    /**
     * A linear scan over the recorded tokens; Objects.equals also covers a null token without
     * throwing.
     */
    private boolean isAlreadyPurchased(Purchase purchase) {
        for (String purchaseToken : processedPurchaseTokens) {
            if (Objects.equals(purchaseToken, purchase.getPurchaseToken())) {
                return true; // This purchase has already been processed
            }
        }
        return false;
    }
}
