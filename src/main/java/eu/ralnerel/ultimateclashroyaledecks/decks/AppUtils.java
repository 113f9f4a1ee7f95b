/*
 * Static helpers for card data, card images, ads, touch feedback, store and social links, network
 * and response checks, and sign-in state. loadCards fills the static card list from the cards.json
 * asset, and getCards and findCardByName read that list, so they see an empty list until it has
 * run. loadInterstitialAds fills the static ad array that getInterstitialAds returns. verifyToken
 * chains two requests and passes the second reply to AuthTokenCallback. BitmapLoader decodes the
 * bg_deck_wood drawable at a reduced sample size.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.a.a.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.MainActivity;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAccount;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppUtils {

    /**
     * Holds one slot; each loadInterstitialAds call replaces its contents with a new ad.
     */
    private static InterstitialAd[] interstitialAds = new InterstitialAd[1];
    /**
     * Replaced as a whole by loadCards; empty until then.
     */
    private static List<Card> cards = new ArrayList<>();

    /**
     * Keeps the view's layout params if it has any, otherwise gives it a square of 80dp per side.
     * A card with a non-empty type uses its own drawable id, and one with an empty type uses
     * card_placeholder. That id goes into the Glide call chain together with imageView. The same
     * view is returned so calls can be chained.
     */
    public static ImageView loadCardImage(Context context, Card card, ImageView imageView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            // This cast and constructor assume the view sits in a LinearLayout.
            layoutParams = new LinearLayout.LayoutParams(dpToPx(context), dpToPx(context));
        }
        imageView.setPadding(-10, 0, -10, 0);
        imageView.setLayoutParams(layoutParams);
        if (!card.getType().isEmpty()) {
            Glide.b(context).a(Integer.valueOf(card.getImageId(context))).a(imageView);
        } else {
            Glide.b(context).a(Integer.valueOf(R.drawable.card_placeholder)).a(imageView);
        }
        return imageView;
    }

    /**
     * Turns each "{row}" marker into a line break. A null input throws NullPointerException inside
     * the try, which is caught, so null is returned unchanged.
     */
    public static String replaceRowTags(String str) {
        try {
            str = str.replace("{row}", "\n");
        } catch (NullPointerException ex) {
            // ignored
        }
        return str;
    }

    public static void onAuthUpdated() {
    }

    /**
     * Each slot gets a new ad using the interstitial unit id from resources, and its load is
     * started at once. The ad is stored even while it is still loading.
     */
    public static void loadInterstitialAds(Context context) {
        for (int i = 0; i < interstitialAds.length; i++) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4796B50C8F2C9E134051E9179B820758").build();
            InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
            interstitialAd.loadAd(adRequest);
            interstitialAds[i] = interstitialAd;
        }
    }

    public static void showToast(Context context, String message) {
        // Uses the application context, so the toast can outlive the calling activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * On touch down the view shrinks to 93% over 100 ms. On up or cancel the shrink is stopped and
     * the view grows back to full size. Because scaleUp has only an end value, it starts from
     * wherever the shrink stopped.
     */
    public static void addPressAnimation(View view) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.93F);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.93F);
        final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        scaleDown.setDuration(100);

        PropertyValuesHolder scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1F);
        PropertyValuesHolder scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1F);
        final ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(view, scaleX1, scaleY1);
        scaleUp.setDuration(100);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleDown.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        scaleDown.cancel();
                        scaleUp.start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        scaleDown.cancel();
                        scaleUp.start();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires.
                return false;
            }
        });
    }

    /**
     * Tries the store app's market URI first, then the web store page. If neither can be opened,
     * it shows the error_no_app toast.
     */
    public static void openPlayStore() {
        final String appPackageName = MainActivity.getAppContext().getPackageName();
        try {
            MainActivity.getAppContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                MainActivity.getAppContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe2) {
                Toast.makeText(MainActivity.getAppContext(), MainActivity.getAppContext().getResources().getString(R.string.error_no_app), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isValidResponse(String json) {
        // Rejects null, blank, "-1" and "[]" after trimming, so " [] " is invalid but "[1]" is
        // valid.
        return json != null && !json.trim().isEmpty() && !json.trim().equals("-1") && !json.trim().equals("[]");
    }

    /**
     * Matches a card's type against name ignoring case and returns the first match. A null name,
     * or a list not yet loaded, gives null.
     */
    public static Card findCardByName(String name) {
        for (Card card : cards) {
            if (name != null) {
                if (card.getType().toUpperCase().equals(name.toUpperCase())) {
                    return card;
                }
            }
        }
        return null; // not found
    }

    public static void openInstagram(Context context) {
        Uri uri = Uri.parse("http://instagram.com/_u/sample.account");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the Instagram package opens the app directly. Without it, the fallback below
        // lets any handler, such as a browser, open the same URI.
        likeIng.setPackage("com.instagram.android");
        try {
            context.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static boolean isLoggedIn() {
        // Both the Google id and the username must be stored in Prefs.
        return Prefs.getGoogleUserId() != null && Prefs.getUsername() != null;
    }

    public static void signOut() {
        PopupAccount.signOut();
    }

    /**
     * Joins the asset's lines into one string, dropping line breaks, and Gson parses it into a
     * card list. If reading or parsing throws, the trace is printed and the list stays empty. The
     * result is sorted with CardComparator(0) before it replaces the shared list.
     */
    public static void loadCards(Context context) {
        List<Card> result = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cards.json")));
            StringBuilder json = new StringBuilder();
            String nextLine = reader.readLine();
            while (nextLine != null) {
                json.append(nextLine);
                nextLine = reader.readLine();
            }
            reader.close();
            Type listType = new TypeToken<List<Card>>() {
            }.getType();
            result = new Gson().fromJson(json.toString(), listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(result, new Card.CardComparator(0));
        cards = result;
    }

    private static int dpToPx(Context context) {
        // Converts a fixed 80dp to pixels; at density 2.0 this gives 160 px, with fractions
        // dropped by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, context.getResources().getDisplayMetrics());
    }

    public static InterstitialAd[] getInterstitialAds() {
        // Returns the shared array itself, so callers see later reloads.
        return interstitialAds;
    }

    public static void verifyToken() {
        // Checks the stored access token with a first request. Only a non-null reply containing
        // "Security Violation" triggers the second request, whose reply AuthTokenCallback stores.
        new DeckRequestTask(new StringCallback() {
            @Override
            public void onSelected(String data) {
                if (data != null) {
                    if (data.contains("Security Violation")) {
                        new DeckRequestTask(new AuthTokenCallback(), DeckRequestTask.RequestType.RAW_URL_FETCH)
                                .execute("https://api.decks.example/auth/token?redirect_uri=/redirect&grant_type=authorization_code" +
                                        "&code=known_authz_code" +
                                        "&client_id=YOUR_CLIENT_ID" +
                                        "&client_secret=YOUR_CLIENT_SECRET");
                    }
                }
            }
        }, DeckRequestTask.RequestType.RAW_URL_FETCH)
                .execute("https://api.decks.example/udcr?token=" + Prefs.getAccessToken());
    }

    public static List<Card> getCards() {
        // Returns the live shared list, not a copy.
        return cards;
    }

    public final static class BitmapLoader {

        /**
         * Doubles the sample size while the halved image still reaches 250 high and 300 wide at
         * the current size. For example, 1200×1000 (width×height) gives halves of 600×500. A size
         * of 1 passes, 2 passes at 300×250, and 4 fails at 150×125. The result is 4, which decodes
         * to 300×250. Images no bigger than 300×250 keep 1.
         */
        private static int calculateSampleSize(BitmapFactory.Options options) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > 250 || width > 300) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                while ((halfHeight / inSampleSize) >= 250
                        && (halfWidth / inSampleSize) >= 300) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }

        public static Bitmap loadBackground(Resources resources) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the width and height into options, with no pixels decoded.
            // The second pass then uses the computed sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, R.drawable.bg_deck_wood, options);
            options.inSampleSize = calculateSampleSize(options);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, R.drawable.bg_deck_wood, options);
        }
    }
}
