/*
 * Hosts the home screen. It applies the saved language, wires the lab and lobby buttons and a
 * navigation drawer, and checks the stored login with a USER_FETCH DeckRequestTask, opening the
 * account popup when the user is not logged in or is the guest. Drawer choices that open another
 * screen are stored in pendingMenuAction and started only once the drawer has closed, while dialog
 * choices act at once. On first launch it builds and shows a hint tooltip, then stores a
 * preference flag so the hint is skipped later. Pausing shows a dim overlay, and every second
 * resume after the first loads interstitial ads.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.Glide;
import com.google.android.gms.ads.MobileAds;

import io.github.douglasjunior.androidSimpleTooltip.ArrowDrawable;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils;

import eu.ralnerel.ultimateclashroyaledecks.activities.LaboratoryActivity;
import eu.ralnerel.ultimateclashroyaledecks.activities.LanguageChangeActivity;
import eu.ralnerel.ultimateclashroyaledecks.activities.LobbyActivity;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CreateDeckFragment;
import eu.ralnerel.ultimateclashroyaledecks.model.User;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAccount;

import java.util.Locale;

public class MainActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Set in onCreate to the most recently created instance; restart and getInstance read it, so
     * it is null until onCreate has run.
     */
    private static MainActivity instance;
    /**
     * Holds this activity itself, not the application context, so getAppContext returns an
     * activity-scoped Context.
     */
    private static Context appContext;
    /**
     * Counts resumes starting at 1; onResume uses its parity to decide when to load ads.
     */
    private int resumeCount = 1;
    /**
     * -1 means nothing is pending; 0 to 3 pick the Facebook, Google or Instagram popup, or the
     * language screen, to open once the drawer finishes closing.
     */
    private int pendingMenuAction = -1;

    /**
     * True during the 3.5-second window after a first Back press; a second press inside that
     * window finishes the activity.
     */
    boolean backPressHandled = false;

    public static MainActivity getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Relaunches this activity with its own intent, which needs instance to be set. The transition
     * is suppressed both by overridePendingTransition(0, 0) and by FLAG_ACTIVITY_NO_ANIMATION.
     */
    public static void restart() {
        Intent restartIntent = instance.getIntent();

        instance.overridePendingTransition(0, 0);

        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        instance.finish();

        instance.startActivity(restartIntent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes priority: Back only closes it and leaves the exit window untouched.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
        } else {
            if (backPressHandled) finish();
            else {
                final Toast toast = Toast.makeText(this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT);
                backPressHandled = true;
                // The timer ticks each second for 3500 ms and re-shows the toast on every tick, so
                // the message stays up for the whole window; onFinish clears the flag and cancels
                // the toast.
                new CountDownTimer(3500, 1000) {
                    public final void onTick(long millisUntilFinished) {toast.show();}
                    public final void onFinish() {backPressHandled = false;toast.cancel();}
                }.start();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        appContext = this;

        // The locale is applied before setContentView so the views inflated below get strings in
        // the saved language; Locale.setDefault also changes the default for the whole process.
        Configuration configuration = new Configuration();
        String lang = Prefs.getLanguage();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        appContext.getResources().updateConfiguration(configuration, MainActivity.this.getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);

        // Initializes the ads SDK with the app's ads application id before onResume ever tries to
        // load an interstitial.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AppUtils.verifyToken();
        AppUtils.loadCards(appContext);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);

        final View customView = inflater.inflate(R.layout.titleview, null);
        final TextView textView = (TextView) customView.findViewById(R.id.title);
        textView.setText(getTitle());
        getSupportActionBar().setCustomView(customView);

        Glide.a(this)
                .a(Integer.valueOf(R.drawable.cr_background))
                .a()
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(com.a.a.d.DecodeFormat.PREFER_ARGB_8888)
                .a((ImageView) findViewById(R.id.bg_activity_main));

        TextView btnLab = (TextView) findViewById(R.id.btn_lab);
        AppUtils.addPressAnimation(btnLab);

        btnLab.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                startActivity(new Intent(getAppContext(), LaboratoryActivity.class));
            }
        });

        TextView btnLob = (TextView) findViewById(R.id.btn_lobby);
        AppUtils.addPressAnimation(btnLob);

        btnLob.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                startActivity(new Intent(getAppContext(), LobbyActivity.class));
            }
        });

        // The login check runs only when a network is available; an offline start opens no account
        // popup at all.
        if (AppUtils.isNetworkAvailable(this)) {
            User user = new User();
            // Only the stored Facebook and Google ids are filled in, so USER_FETCH takes the
            // Facebook path when that id is present, else the Google path, else falls back to the
            // User's default id.
            user.fbuid = Prefs.getFbUserId();
            user.googleuid = Prefs.getGoogleUserId();
            DeckRequestTask deckRequestTask = new DeckRequestTask(new StringCallback() {
                public final void onSelected(String result) {
                    // An invalid reply signs the user out before the login test below runs.
                    if (!AppUtils.isValidResponse(result)) {
                        AppUtils.signOut();
                    }
                    if (!AppUtils.isLoggedIn()) {
                        // The provider is a static field on PopupAccount and is set before
                        // startActivity, so it is already in place when the popup starts.
                        PopupAccount.app = PopupAccount.LoginProvider.GOOGLE;
                        MainActivity.this.startActivity(new Intent(getInstance(), PopupAccount.class));
                    } else if (AppUtils.isLoggedIn() && Prefs.getUsername().equals(getString(R.string.guest))) {
                        PopupAccount.app = PopupAccount.LoginProvider.GOOGLE;
                        MainActivity.this.startActivity(new Intent(getInstance(), PopupAccount.class));
                    }
                }
            }, DeckRequestTask.RequestType.USER_FETCH);
            deckRequestTask.credentials = user;
            // USER_FETCH reads no arguments, so an empty array is passed.
            deckRequestTask.execute(new String[0]);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer) {
            // Starts the action recorded by the item listener only after the drawer has closed,
            // then resets it to -1 so a later close with no selection starts nothing. Example:
            // tapping menu_google stores 1, the listener closes the drawer, and this callback sets
            // the provider to GOOGLE and opens PopupAccount.
            public final void onDrawerClosed(View drawerView) {
                if (pendingMenuAction != -1) {
                    if (pendingMenuAction == 0) {
                        PopupAccount.app = PopupAccount.LoginProvider.FACEBOOK;
                        startActivity(new Intent(MainActivity.this, PopupAccount.class));
                    } else if (pendingMenuAction == 1) {
                        PopupAccount.app = PopupAccount.LoginProvider.GOOGLE;
                        startActivity(new Intent(MainActivity.this, PopupAccount.class));
                    } else if (pendingMenuAction == 2) {
                        PopupAccount.app = PopupAccount.LoginProvider.INSTAGRAM;
                        startActivity(new Intent(MainActivity.this, PopupAccount.class));
                    } else if (pendingMenuAction == 3) {
                        startActivity(new Intent(MainActivity.this, LanguageChangeActivity.class));
                    }
                    pendingMenuAction = -1;
                }
            }
        };
        drawer.addDrawerListener(toggle);
        // Syncs the toggle with the drawer's current open state after the listener is attached.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    public final boolean onNavigationItemSelected(MenuItem item) {
                        int id = item.getItemId();

                        // The dialog items act at once and clear any pending action, so the drawer
                        // close that follows launches nothing.
                        if (id == R.id.menu_item_like) {
                            new AlertDialog.Builder(MainActivity.getInstance())
                                    .setTitle(R.string.dialog_rating_title)
                                    .setMessage(R.string.dialog_rating_msg)
                                    .setIcon(null)
                                    .setPositiveButton(R.string.dialog_rating_positive, new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog, int which) {
                                            AppUtils.openPlayStore();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null).show();
                            pendingMenuAction = -1;
                        } else if (id == R.id.menu_item_hate) {
                            new AlertDialog.Builder(MainActivity.getInstance())
                                    .setTitle(R.string.dialog_feedback_title)
                                    .setMessage(R.string.dialog_feedback_msg)
                                    .setIcon(null)
                                    .setPositiveButton(R.string.dialog_feedback_positive, new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog, int which) {
                                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                            emailIntent.setType("text/plain");
                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_default_subject));
                                            emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_default_text));
                                            emailIntent.setData(Uri.parse("mailto:feedback@decks.example"));
                                            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(emailIntent);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null).show();
                            pendingMenuAction = -1;
                        } else if (id == R.id.menu_fb) {
                            pendingMenuAction = 0;
                        } else if (id == R.id.menu_google) {
                            pendingMenuAction = 1;
                        } else if (id == R.id.menu_insta) {
                            pendingMenuAction = 2;
                        } else if (id == R.id.menu_language) {
                            pendingMenuAction = 3;
                        } else if (id == R.id.menu_disclaimer) {
                            new AlertDialog.Builder(MainActivity.getInstance())
                                    .setTitle(R.string.dialog_about_title)
                                    .setMessage(R.string.dialog_about_msg)
                                    .setIcon(null)
                                    .setPositiveButton(android.R.string.ok, null).show();
                            pendingMenuAction = -1;
                        }

                        // Closing the drawer for every item is what triggers onDrawerClosed, which
                        // starts any screen stored in pendingMenuAction; returning true marks the
                        // item as handled.
                        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                        drawer.closeDrawers();
                        return true;
                    }
                });


        // The SETTINGS_CREATED flag defaults to false, so the hint is built only until this block
        // has once stored true at its end.
        if(!Prefs.getPrefs().getBoolean("SETTINGS_CREATED",false))
        {
            // One-time hint tooltip anchored to the navigation view
            SimpleTooltip.Builder builder = new SimpleTooltip.Builder(this);
            builder.anchorView = navigationView;
            builder.backgroundColor = Color.WHITE;
            builder.arrowColor = Color.WHITE;
            builder.text = "Swipe right for menu!";
            builder.gravity = Gravity.END;
            builder.animated = true;
            builder.dismissOnOutsideTouch = false;
            // The checks below complete the builder before construction. A missing context or
            // anchor throws, and every other field still at 0, null or a negative value is filled
            // from the matching SimpleTooltip resource. White is non-zero, so the background and
            // arrow colours set above are kept.
            if (builder.context == null) {
                throw new IllegalArgumentException("Context not specified.");
            }
            if (builder.anchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
            if (builder.backgroundColor == 0) {
                builder.backgroundColor = SimpleTooltipUtils.getColor(builder.context, SimpleTooltip.backgroundColorRes());
            }
            if (builder.textColor == 0) {
                builder.textColor = SimpleTooltipUtils.getColor(builder.context, SimpleTooltip.textColorRes());
            }
            // With no content view, a TextView is made using the tooltip text appearance; API 23
            // and up use the one-argument setTextAppearance, and older releases use the Context
            // form.
            if (builder.contentView == null) {
                TextView tooltipText = new TextView(builder.context);
                int textAppearance = SimpleTooltip.textAppearanceRes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tooltipText.setTextAppearance(textAppearance);
                } else {
                    tooltipText.setTextAppearance(tooltipText.getContext(), textAppearance);
                }
                tooltipText.setBackgroundColor(builder.backgroundColor);
                tooltipText.setTextColor(builder.textColor);
                builder.contentView = tooltipText;
            }
            if (builder.arrowColor == 0) {
                builder.arrowColor = SimpleTooltipUtils.getColor(builder.context, SimpleTooltip.arrowColorRes());
            }
            if (builder.margin < 0.0F) {
                builder.margin = builder.context.getResources().getDimension(SimpleTooltip.marginRes());
            }
            if (builder.padding < 0.0F) {
                builder.padding = builder.context.getResources().getDimension(SimpleTooltip.paddingRes());
            }
            if (builder.animationPadding < 0.0F) {
                builder.animationPadding = builder.context.getResources().getDimension(SimpleTooltip.animationPaddingRes());
            }
            if (builder.animationDuration == 0L) {
                builder.animationDuration = builder.context.getResources().getInteger(SimpleTooltip.animationDurationRes());
            }
            // Animation is turned off below Honeycomb even though animated was set to true above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                builder.animated = false;
            }
            if (builder.showArrow) {
                // An arrowDirection still at 4 is derived from gravity. With the END gravity set
                // above it becomes 0; CENTER and BOTTOM both map to 1, and any other gravity
                // throws.
                if (builder.arrowDirection == 4) {
                    int arrowDirection;
                    switch (builder.gravity) {
                        case Gravity.CENTER:
                            arrowDirection = 1;
                            break;
                        case Gravity.TOP:
                            arrowDirection = 3;
                            break;
                        case Gravity.BOTTOM:
                            arrowDirection = 1;
                            break;
                        case Gravity.START:
                            arrowDirection = 2;
                            break;
                        case Gravity.END:
                            arrowDirection = 0;
                            break;
                        default:
                            throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
                    }
                    builder.arrowDirection = arrowDirection;
                }
                // The arrow drawable is built only after the direction is settled, so it uses the
                // derived direction and the arrow colour.
                if (builder.arrowDrawable == null) {
                    builder.arrowDrawable = new ArrowDrawable(builder.arrowColor, builder.arrowDirection);
                }
                if (builder.arrowWidth == 0.0F) {
                    builder.arrowWidth = builder.context.getResources().getDimension(SimpleTooltip.arrowWidthRes());
                }
                if (builder.arrowHeight == 0.0F) {
                    builder.arrowHeight = builder.context.getResources().getDimension(SimpleTooltip.arrowHeightRes());
                }
            }
            // Highlight shape values outside 0 to 1 fall back to 0.
            if (builder.highlightShape < 0 || builder.highlightShape > 1) {
                builder.highlightShape = 0;
            }
            if (builder.overlayOffset < 0.0F) {
                builder.overlayOffset = builder.context.getResources().getDimension(SimpleTooltip.overlayOffsetRes());
            }
            SimpleTooltip tooltip = new SimpleTooltip(builder);
            if (tooltip.dismissed) {
                throw new IllegalArgumentException("Tooltip has ben dismissed.");
            }
            // Both layout listeners are attached to the anchor's view tree first. The show task is
            // then posted to the root view's queue, so it runs later rather than synchronously
            // inside onCreate.
            tooltip.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.locationLayoutListener);
            tooltip.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.autoDismissLayoutListener);
            tooltip.rootView.post(new SimpleTooltip.ShowTask(tooltip));
            // The flag is written with apply, which saves asynchronously, right after the show
            // task is queued, so later launches skip the whole block.
            SharedPreferences.Editor editor = Prefs.getPrefs().edit();
            editor.putBoolean("SETTINGS_CREATED",true);
            editor.apply();
        }
    }

    @Override
    protected void onPause() {
        // The dim overlay is shown before super.onPause so it covers the screen while the activity
        // is in the background; onResume hides it again.
        ImageView dim = (ImageView) findViewById(R.id.dimScreen);
        dim.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ImageView dim = (ImageView) findViewById(R.id.dimScreen);
        dim.setVisibility(View.GONE);

        // Trace: the first resume sees 1 and skips; later resumes see 2, 3, 4 and so on, and load
        // ads on the even counts, so ads come on every other return after launch.
        if(resumeCount > 1 && resumeCount % 2 == 0)
            AppUtils.loadInterstitialAds(this);
        resumeCount++;
        CreateDeckFragment.loaded = true;
        super.onResume();
    }
}
