/*
 * Runs a three-page calculator screen (input form, breakdown, and a third chart or table page) in
 * savings mode or CD mode, chosen by the "cd_calculator" preference read in onCreate. That mode
 * decides which fragments the pager adapter creates, which store the share text and the save in
 * onStop use, and what the drawer and options menus show. Form fragments report edits through
 * onInputChanged. When the user leaves page 0, the tab strip's page listener validates the form,
 * recomputes outputs and refreshes the other pages. The same listener paces interstitial ads, and
 * invalidates the options menu so it is rebuilt for the new page.
 */
package com.lorsanor.savingscalculator;

import util.AdManager;
import util.FormatUtils;
import util.InterstitialHelper;
import app.finance.CdStore;
import app.finance.CompoundCd;
import app.finance.Investment;
import app.finance.RecurringDeposit;
import app.finance.SavingsStore;
import review.ReviewHelper;
import pager.PageChangeListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.lorsanor.uilibrary.CustomTabStrip;

import java.util.Locale;
import java.util.Objects;

public class CmmMainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        LoanFormFragment.FormListener,
        GoalInputFragment.InputListener,
        SavingsBreakdownFragment.PlanProvider,
        PlanHost.PlanSource {
    /**
     * Set by onCreateOptionsMenu; stays null until the first menu is built, so
     * updateOptionsMenuTitle and refreshAdVisibility check it first.
     */
    Menu optionsMenu;
    ViewPager2 viewPager;
    CustomTabStrip tabStrip;
    MainPagerAdapter pagerAdapter;
    /**
     * Last selected page index (0 to 2). onPageSelected compares it with the new target to choose
     * the refresh work, and onCreateOptionsMenu uses it to pick which menu to inflate.
     */
    int currentPage = 0;
    boolean isCdMode = false;
    /**
     * Set by onInputChanged and cleared only after the page-0 form validates while leaving that
     * page. While it is true, switching tabs requires valid input.
     */
    boolean pendingTabCheck = false;
    /**
     * Set together with pendingTabCheck. It is cleared only once the page-2 fragment exists and
     * has been refreshed, so a refresh missed on 0→1 is retried on 1→2.
     */
    boolean pendingRefresh = false;
    String pendingTitle = null;
    boolean showFirstTitle = true;
    /**
     * Set just before opening the save screen for a new plan so that onStop does not save the
     * store. onStart resets it when this screen returns.
     */
    boolean skipStopSave = false;
    /**
     * Comes from the "return_to_main_act" intent extra. Page changes are counted toward an
     * interstitial only while this is true.
     */
    boolean showAfterReturn = false;
    int interstitialCount = 0;
    int adStepSize = 3;
    /**
     * First page-change count that shows an interstitial. It grows in showPendingInterstitial
     * after each ad shown.
     */
    int nextAdThreshold = adStepSize;
    /**
     * Plan last pushed by onPlanUpdated. Both getSelectedLoan and getDisplayedLoan return this
     * same object, and it may be null until the first update.
     */
    Investment currentLoan;

    ReviewHelper reviewHelper;
    AdManager billingHelper;
    InterstitialHelper adHelper;
    SharedPreferences prefs;

    /**
     * Creates a new Handler each call, bound to the main looper, so posted work runs on the UI
     * thread.
     */
    private Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Any purchased SKU schedules a UI refresh, but only the "noads" SKU sets the app-wide removal
     * flag before that refresh runs.
     */
    private void handleProductPurchase(String sku) {
        if (sku.equals("noads")) {
            SavingsCalculatorApp.adsRemoved = true;
        }
        scheduleUiRefresh();
    }

    /**
     * Tab-click guard from the tab strip. With no pending edits a switch is always allowed.
     * Otherwise the page-0 form for the current mode must validate, and a form not yet created
     * lets the switch through.
     */
    private boolean canSwitchTab(int target) {
        if (!pendingTabCheck) return true;
        if (isCdMode) {
            GoalInputFragment g = (GoalInputFragment) pagerAdapter.getFragmentAt(0);
            return (g == null || g.validateInputs());
        } else {
            LoanFormFragment f = (LoanFormFragment) pagerAdapter.getFragmentAt(0);
            return (f == null || f.validateInputs());
        }
    }

    /**
     * Shows or hides the ad container, the drawer's remove-ads entry and (through
     * invalidateOptionsMenu) the menu's no-ads item, all from the same adsEnabled check. Menu
     * invalidation is skipped until a menu exists.
     */
    private void refreshAdVisibility() {
        View adView = findViewById(R.id.layout_adView);
        if (SavingsCalculatorApp.adsEnabled()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        if (optionsMenu != null) invalidateOptionsMenu();
        NavigationView nav = findViewById(R.id.nav_view);
        nav.getMenu().findItem(R.id.nav_remove_ads)
                .setVisible(SavingsCalculatorApp.adsEnabled());
    }

    /**
     * Forwards the menu's test/actual choice to the savings breakdown page. It does nothing if
     * that page has not been created.
     */
    private void updateFragmentMode(boolean testMode) {
        SavingsBreakdownFragment fc = (SavingsBreakdownFragment) pagerAdapter.getFragmentAt(1);
        if (fc != null) fc.setTestMode(testMode);
    }

    private void showInterstitialAd() {
        if (SavingsCalculatorApp.adsEnabled()) {
            adHelper.attach(this).refresh();
        }
    }

    // Shows an interstitial after a growing number of page changes.
    private void showPendingInterstitial() {
        // Each page change counts only while ads are enabled and the screen was opened with the
        // return flag.
        if (!SavingsCalculatorApp.adsEnabled()) return;
        if (!showAfterReturn) return;
        interstitialCount++;
        if (interstitialCount == nextAdThreshold) {
            // Compound assignment: the step grows by one first, and then the threshold grows by
            // the new step. Starting from step 3, the first ad shows at count 3, the step becomes
            // 4 and the threshold becomes 7. Because showAfterReturn is then cleared, later page
            // changes stop counting.
            nextAdThreshold += adStepSize += 1;
            adHelper.showInterstitial();
            showAfterReturn = false;
        }
    }

    /**
     * Builds plain text for sharing from the plan currently selected in the mode's store, not from
     * the form fields. Each label/value line is indented by three spaces, and a blank line
     * separates the input section from the results section and the footer.
     */
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        if (isCdMode) {
            CdStore store = CdStore.getInstance(this);
            CompoundCd cd = store.getSelectedCd();
            sb.append(getString(R.string.cd_data));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_amount));
            sb.append(": ");
            sb.append(FormatUtils.formatNumber(cd.getInitialAmount()));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_term));
            sb.append(": ");
            sb.append(FormatUtils.formatNumber(cd.getMonthsToSave()));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_interest));
            sb.append(": ");
            sb.append(FormatUtils.formatDecimal(cd.getReturnRate()));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_compounds));
            sb.append(": ");
            sb.append(FormatUtils.formatCompounding(this, cd.getCompoundsPerYear()));
            sb.append("\n\n");
            sb.append(getString(R.string.detail_info));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_total_dep));
            sb.append(" ");
            sb.append(FormatUtils.formatNumber(cd.getInitialAmount()));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_total_int));
            sb.append(" ");
            // CD results come from the CD's result object, so they are only as current as its last
            // calculation. The share menu action recomputes outputs before calling this.
            sb.append(FormatUtils.formatNumber(cd.result.interestEarned));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_maturity));
            sb.append(" ");
            sb.append(FormatUtils.formatDecimal(cd.result.finalValue));
            sb.append("\n   ");
            sb.append(getString(R.string.cd_annual_yield));
            sb.append(" ");
            sb.append(FormatUtils.formatDecimal(cd.result.percentGain));
        } else {
            SavingsStore store = SavingsStore.getInstance(this);
            RecurringDeposit inv = store.getSelectedSaving();
            sb.append(getString(R.string.savings_data));
            sb.append("\n   ");
            sb.append(getString(R.string.destination));
            sb.append(": ");
            sb.append(FormatUtils.formatNumber(inv.getTargetAmount()));
            sb.append("\n   ");
            sb.append(getString(R.string.months));
            sb.append(": ");
            sb.append(FormatUtils.formatDuration(inv.getMonthsToSave(), this, 12));
            sb.append("\n   ");
            sb.append(getString(R.string.deposit));
            sb.append(": ");
            sb.append(FormatUtils.formatNumber(inv.getInitialAmount()));
            sb.append("\n   ");
            sb.append(getString(R.string.monthly_deposit));
            sb.append(": ");
            sb.append(FormatUtils.formatNumber(inv.getMonthlyDeposit()));
            sb.append("\n   ");
            sb.append(getString(R.string.apr));
            sb.append(": ");
            sb.append(FormatUtils.formatDecimal(inv.getReturnRate()));
            sb.append("\n\n");
            sb.append(getString(R.string.detail_info));
            sb.append("\n   ");
            sb.append(inv.result.summary);
            // The savings result may carry no extra details, and then only the summary line is
            // written.
            if (inv.result.details != null) {
                sb.append("\n   ");
                sb.append(inv.result.details);
            }
        }
        sb.append("\n\n");
        sb.append(getString(R.string.share_footer));
        return sb.toString();
    }

    /**
     * Uses the selected plan's name as the share subject. A null or empty name falls back to the
     * "nameless" string.
     */
    private String getShareSubject() {
        Investment inv = isCdMode
                ? CdStore.getInstance(this).getSelectedCd()
                : SavingsStore.getInstance(this).getSelectedSaving();
        return (inv.getName() != null && !inv.getName().isEmpty())
                ? inv.getName()
                : getString(R.string.nameless);
    }


    public void handleBackPress() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the navigation drawer is open, back only closes it and the screen stays.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // On API 33 and above, back goes through the dispatcher, and onCreate registers a
            // callback there only on those versions; that callback leads here, so the screen is
            // finished directly rather than dispatched to itself again. Older versions use the
            // deprecated onBackPressed path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Waits until both the menu and a title from setUserStatus exist, since either can arrive
     * first. It shows exactly one of the two load-plan items: mode_test when showFirstTitle is
     * true, otherwise mode_actual, titled "load_plan" plus the pending title. Menus without these
     * items are left untouched.
     */
    public void updateOptionsMenuTitle() {
        if (optionsMenu == null || pendingTitle == null) return;
        if (showFirstTitle) {
            MenuItem item = optionsMenu.findItem(R.id.mode_test);
            if (item != null) {
                item.setTitle(getString(R.string.load_plan) + " " + pendingTitle);
                item.setVisible(true);
                optionsMenu.findItem(R.id.mode_actual).setVisible(false);
            }
        } else {
            MenuItem item = optionsMenu.findItem(R.id.mode_actual);
            if (item != null) {
                item.setTitle(getString(R.string.load_plan) + " " + pendingTitle);
                item.setVisible(true);
                optionsMenu.findItem(R.id.mode_test).setVisible(false);
            }
        }
    }

    /**
     * Defers refreshAdVisibility to the main thread so that purchase callbacks can call it from
     * anywhere.
     */
    public void scheduleUiRefresh() {
        getMainHandler().post(this::refreshAdVisibility);
    }

    @Override
    public void onInputChanged() {
        // An edit forces both the validation on the next tab change and a one-time refresh of the
        // third page.
        pendingTabCheck = true;
        pendingRefresh = true;
    }

    @Override
    public void onPlanUpdated(Investment inv) {
        currentLoan = inv;
    }

    @Override
    public void onNameSet(String name) {
        // Throws if no action bar is set yet. onCreate installs the toolbar as the action bar.
        Objects.requireNonNull(getSupportActionBar()).setSubtitle(name);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_savings) {
            // User picked "savings" while in CD mode → switch to savings
            if (isCdMode) {
                Intent intent = new Intent(this, CmmMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                prefs.edit().putBoolean("cd_calculator", !isCdMode).apply();
                startActivity(intent);
            }
        } else if (id == R.id.nav_cd) {
            // User picked "CD" while in savings mode → switch to CD
            if (!isCdMode) {
                Intent intent = new Intent(this, CmmMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                prefs.edit().putBoolean("cd_calculator", !isCdMode).apply();
                startActivity(intent);
            }
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, CmmAboutActivity.class));
        } else if (id == R.id.nav_remove_ads) {
            // The purchase flow starts only when billing reports ready. Otherwise the tap has no
            // effect beyond closing the drawer.
            if (billingHelper != null && billingHelper.isReady()) {
                billingHelper.purchase(this);
            }
        } else if (id == R.id.nav_rate) {
            if (reviewHelper == null) reviewHelper = new ReviewHelper(this);
            reviewHelper.showRateDialog();
        } else if (id == R.id.nav_more) {
            String uri = getResources().getString(R.string.more_apps);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } else if (id == R.id.nav_share) {
            // Shares the app's own link text, not the current plan. A failure to start the chooser
            // is logged, and the drawer still closes below.
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.is_the_app_useful));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_URL));
                startActivity(Intent.createChooser(share, ""));
            } catch (Exception e) {
                Log.d("navItemSelected", "onNavigationItemSelected: create share intent error ");
            }
        }
        // Every drawer choice ends here, so the drawer closes even when the choice did nothing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void setUserStatus(boolean actual, String title) {
        pendingTitle = title;
        showFirstTitle = actual;
        updateOptionsMenuTitle();
    }

    @Override
    public Investment getSelectedLoan() {
        return currentLoan;
    }

    public void setSupportTitle(String title) {
        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab);
        ab.setTitle(title);
    }

    @Override
    public Investment getDisplayedLoan() {
        return currentLoan;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dispatcher callback exists only on API 33 and above. Older versions reach
        // handleBackPress through the onBackPressed override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackPressedCallback c = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBackPress();
                }
            };
            getOnBackPressedDispatcher().addCallback(c);
        }

        if (getIntent().getBooleanExtra("return_to_main_act", false)) {
            showAfterReturn = true;
        }

        // Number formatting settings are loaded before the layout is inflated, so fields created
        // with the layout can use them.
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        FormatUtils.loadSettings(appPrefs);
        setContentView(R.layout.cmm_main_activity);

        billingHelper = SavingsCalculatorApp.adManager;
        billingHelper.setup("noads", "YOUR_BILLING_PUBLIC_KEY");
        // The observer is bound to this activity's lifecycle. Each purchased SKU reported by the
        // billing helper goes to handleProductPurchase.
        billingHelper.purchases.observe(this, sku -> handleProductPurchase((String) sku));

        adHelper = InterstitialHelper.getInstance().init(
                this, R.id.adsTinyScreen, "YOUR_AD_PLACEMENT_ID", "YOUR_TEST_AD_PLACEMENT_ID",
                R.id.adsSmallScreen, null);

        SavingsCalculatorApp.numericKeyboard = FormatUtils.getNumericKeyboard(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Must be read before the pager adapter is created, because createFragment and
        // getPageTitle both branch on isCdMode.
        isCdMode = prefs.getBoolean("cd_calculator", false);

        viewPager = findViewById(R.id.viewpager);
        // A limit of 3 covers all three pages, so their fragments stay alive and getFragmentAt can
        // normally find the neighbours it refreshes.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = findViewById(R.id.tabs);
        tabStrip.setIndicatorColor(ContextCompat.getColor(this, R.color.color1));
        tabStrip.setTextColor(Color.LTGRAY);
        tabStrip.setSelectedTextColor(Color.WHITE);
        tabStrip.setBackgroundColor(ContextCompat.getColor(this, R.color.color3));
        tabStrip.setDividerColor(Color.LTGRAY);
        tabStrip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        // The strip asks canSwitchTab before switching on a tab click, so invalid input blocks tab
        // taps as well as the validation done in onPageSelected.
        tabStrip.setOnTabClickListener(this::canSwitchTab);

        tabStrip.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int target) {
                showPendingInterstitial();

                // Work on leaving the input page: hide the keyboard; if edits are pending,
                // validate and recompute; refresh the breakdown page; and refresh the third page
                // once if its refresh is pending. For example, 0→2 after an edit refreshes both
                // pages, while 2→0 or 1→0 refreshes nothing.
                if (currentPage == 0) {
                    if (target == 1 || target == 2) {
                        FormatUtils.hideKeyboard(CmmMainActivity.this);
                        if (pendingTabCheck) {
                            AbstractInputFragment itf = (AbstractInputFragment)
                                    pagerAdapter.getFragmentAt(0);
                            if (itf != null && itf.validateInputs()) {
                                itf.updateOutputs();
                                if (isCdMode) {
                                    BreakdownListFragment blf = (BreakdownListFragment)
                                            pagerAdapter.getFragmentAt(1);
                                    if (blf != null) blf.populateList();
                                } else {
                                    SavingsBreakdownFragment fc = (SavingsBreakdownFragment) pagerAdapter.getFragmentAt(1);
                                    if (fc != null) fc.refresh();
                                }

                                if (isCdMode) {
                                    BarChartFragment bcf = (BarChartFragment) pagerAdapter.getFragmentAt(2);
                                    if (pendingRefresh && bcf != null) {
                                        bcf.refreshChart();
                                        pendingRefresh = false;
                                    }
                                } else {
                                    PlanHost ph = (PlanHost) pagerAdapter.getFragmentAt(2);
                                    if (pendingRefresh && ph != null) {
                                        ph.refresh();
                                        pendingRefresh = false;
                                    }
                                }
                                pendingTabCheck = false;
                            } else {
                                // Invalid input sends the pager back to the form. Setting target
                                // to 0 keeps currentPage on the input page, so the next attempt
                                // validates again.
                                viewPager.setCurrentItem(0);
                                target = 0;
                            }
                        }
                    }
                } else if (currentPage == 1 && target == 2) {
                    if (isCdMode) {
                        BarChartFragment bcf = (BarChartFragment) pagerAdapter.getFragmentAt(2);
                        if (pendingRefresh && bcf != null) {
                            bcf.refreshChart();
                            pendingRefresh = false;
                        }
                    } else {
                        PlanHost ph = (PlanHost) pagerAdapter.getFragmentAt(2);
                        if (pendingRefresh && ph != null) {
                            ph.refresh();
                            pendingRefresh = false;
                        }
                    }
                }
                currentPage = target;
                // Rebuilds the options menu so onCreateOptionsMenu inflates the menu for the new
                // currentPage.
                invalidateOptionsMenu();
            }
        });

        reviewHelper = new ReviewHelper(this, getString(R.string.savings_calculator));
        // The listener and the click guard are set before the strip is bound to the pager.
        tabStrip.setViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView nav = findViewById(R.id.nav_view);
        nav.setNavigationItemSelectedListener(this);

        // Menu items 0 and 1 in the drawer are taken to be savings and CD, in that order, so the
        // checked entry matches the mode read above.
        if (isCdMode) {
            setSupportTitle(getResources().getString(R.string.term_calculator));
            nav.getMenu().getItem(1).setChecked(true);
        } else {
            setSupportTitle(getResources().getString(R.string.savings_calculator));
            nav.getMenu().getItem(0).setChecked(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        if (currentPage == 1) {
            getMenuInflater().inflate(R.menu.cmm_bkdn_activity_menu, menu);
            // In savings mode the breakdown menu restores the load-plan title saved by
            // setUserStatus. CD mode has no such choice, so both items are hidden.
            if (!isCdMode) {
                updateOptionsMenuTitle();
            } else {
                MenuItem item = optionsMenu.findItem(R.id.mode_test);
                if (item != null) {
                    item.setVisible(false);
                    optionsMenu.findItem(R.id.mode_actual).setVisible(false);
                }
            }
        } else if (currentPage == 2) {
            getMenuInflater().inflate(R.menu.cmm_auto_activity_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.cmm_action_menu, menu);
            if (isCdMode) {
                CdStore store = CdStore.getInstance(this);
                // Loading is offered on the input page only when the mode's store already holds at
                // least one saved plan.
                menu.findItem(R.id.action_load).setEnabled(store.getCds().size() > 0);
            } else {
                SavingsStore store = SavingsStore.getInstance(this);
                menu.findItem(R.id.action_load).setEnabled(store.getSavings().size() > 0);
            }
        }
        menu.findItem(R.id.menu_item_noads).setVisible(SavingsCalculatorApp.adsEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Validates the form and, when valid, recomputes its outputs and hides the keyboard.
        // Invalid input leaves everything unchanged.
        if (id == R.id.action_clear) {
            AbstractInputFragment form = (AbstractInputFragment) pagerAdapter.getFragmentAt(0);
            if (form != null && form.validateInputs()) {
                form.updateOutputs();
                FormatUtils.hideKeyboard(this);
            }
        } else if (id == R.id.menu_item_edit) {
            AbstractInputFragment form = (AbstractInputFragment) pagerAdapter.getFragmentAt(0);
            if (form != null) {
                // Saves the edited plan through the form and opens the save screen with it
                // serialized. skipStopSave is not set here, so onStop still saves the store as
                // usual.
                Investment inv = form.savePlan();
                if (inv != null) {
                    Intent intent = new Intent(this, CmmSaveActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("loan_to_save", inv);
                    bundle.putInt("return_to_main_act", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            FormatUtils.hideKeyboard(this);
        } else if (id == R.id.menu_item_new) {
            AbstractInputFragment form = (AbstractInputFragment) pagerAdapter.getFragmentAt(0);
            if (form != null) {
                Investment inv = form.buildPlan();
                if (inv != null) {
                    // Prevents onStop from writing the store while the save screen for this new
                    // plan is open. onStart clears it when this screen is shown again.
                    skipStopSave = true;
                    Intent intent = new Intent(this, CmmSaveActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("loan_to_save", inv);
                    bundle.putInt("return_to_main_act", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            FormatUtils.hideKeyboard(this);
        } else if (id == R.id.menu_item_rate) {
            if (reviewHelper == null) reviewHelper = new ReviewHelper(this);
            reviewHelper.showRateDialog();
        } else if (id == R.id.action_help) {
            Intent intent = new Intent(this, CmmHelpActivity.class);
            intent.putExtra("cd_calculator", isCdMode);
            startActivity(intent);
        } else if (id == R.id.menu_item_noads) {
            if (billingHelper != null && billingHelper.isReady()) {
                billingHelper.purchase(this);
            }
        } else if (id == R.id.action_load) {
            Intent intent = new Intent(this, CmmListActivity.class);
            intent.putExtra("cd_calculator", isCdMode);
            startActivity(intent);
        } else if (id == R.id.menu_item_share) {
            AbstractInputFragment form = (AbstractInputFragment) pagerAdapter.getFragmentAt(0);
            // Sharing requires valid input, and outputs are recomputed first so the text built
            // from the selected plan includes current results.
            if (form != null && form.validateInputs()) {
                form.updateOutputs();
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, getShareSubject());
                    share.putExtra(Intent.EXTRA_TEXT, buildShareText());
                    startActivity(Intent.createChooser(share, ""));
                } catch (Exception e) {
                    Log.d("ItemSelected", "onOptionsItemSelected: Create intent error");
                }
            }
        } else if (id == R.id.mode_test) {
            updateFragmentMode(true);
        } else if (id == R.id.mode_actual) {
            updateFragmentMode(false);
        } else if (id == R.id.action_default) {
            AbstractInputFragment form = (AbstractInputFragment) pagerAdapter.getFragmentAt(0);
            if (form != null) {
                // Reloads the form with true and then confirms with a toast that default settings
                // were saved. It does nothing if the form page does not exist.
                form.reloadPlan(true);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.default_settings_saved),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Every branch falls through to the superclass, whose return value is what gets reported.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are re-queried on each resume so that a purchase made elsewhere is picked up.
        // This only happens when billing is ready.
        if (billingHelper != null && billingHelper.isReady()) {
            billingHelper.queryPurchases(this);
        }
        showInterstitialAd();
        reviewHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        reviewHelper.onStart();
        skipStopSave = false;
    }

    @Override
    protected void onStop() {
        // Writes the mode's store before the activity stops: as a temporary entry when no saved
        // plan is selected, otherwise as the selected plan. It is skipped while a new plan is
        // being saved elsewhere.
        if (!skipStopSave) {
            if (isCdMode) {
                CdStore store = CdStore.getInstance(getApplicationContext());
                if (store.isNoneSelected()) store.saveTemp(this);
                else store.save(this);
            } else {
                SavingsStore store = SavingsStore.getInstance(getApplicationContext());
                if (store.noneSelected()) store.saveTempSavings(this);
                else store.saveSavings(this);
            }
        }
        super.onStop();
    }

    /**
     * Supplies the three pages for the current mode and their tab titles. It reads the outer
     * isCdMode at creation time, so switching modes needs a new activity instance, as the drawer
     * handler does.
     */
    public class MainPagerAdapter
            extends FragmentStateAdapter
            implements CustomTabStrip.PageTitleProvider {

        public MainPagerAdapter(@NonNull FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return isCdMode ? GoalInputFragment.newInstance()
                            : LoanFormFragment.newInstance();
                case 1:
                    return isCdMode ? BreakdownListFragment.newInstance()
                            : SavingsBreakdownFragment.newInstance();
                case 2:
                    return isCdMode ? BarChartFragment.newInstance()
                            : PlanHost.newInstance();
            }
            // Positions other than 0 to 2 fall back to the input form. getItemCount keeps the
            // pager from asking for them.
            return isCdMode ? GoalInputFragment.newInstance()
                    : LoanFormFragment.newInstance();
        }

        /**
         * Relies on FragmentStateAdapter tagging each fragment "f" plus its item id, which equals
         * the position because getItemId is not overridden. It returns null for a page not yet
         * created, which is why every caller checks for null.
         */
        public Fragment getFragmentAt(int position) {
            return getSupportFragmentManager().findFragmentByTag("f" + position);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the device's default locale. Only the first tab differs
            // between the two modes.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return isCdMode
                            ? getString(R.string.useCdTitle).toUpperCase(l)
                            : getString(R.string.useLoanTitle).toUpperCase(l);
                case 1:
                    return getString(R.string.breakdown).toUpperCase(l);
                case 2:
                    return getString(R.string.amortization_table).toUpperCase(l);
            }
            // No title is given for positions outside the three pages.
            return null;
        }
    }
}
