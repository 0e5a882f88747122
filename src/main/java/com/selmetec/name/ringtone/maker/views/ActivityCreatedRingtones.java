/*
 * Lists the ringtones the app has saved, across four tabbed fragments in a ViewPager. onCreate
 * asks for external storage read and write permission and builds the tabs only in the granted
 * callback; a denial only shows a toast. Each page change redraws the tab strip: every tab gets a
 * plain custom view from TabsAdapter, and the selected tab then gets a highlighted one. The public
 * openPreview and showItemMenu take one SongInfo. The popup menu either opens the editor behind an
 * interstitial or sets the system default ringtone or notification sound. Back and Up both leave
 * through the back interstitial.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.Ringdroid.FileKind;
import com.selmetec.name.ringtone.maker.Ringdroid.MediaUtils;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.adapters.TabsAdapter;
import com.selmetec.name.ringtone.maker.fragments.NameRingtoneFragment;
import com.selmetec.name.ringtone.maker.fragments.QuoteRingtoneFragment;
import com.selmetec.name.ringtone.maker.fragments.RecordRingtoneFragment;
import com.selmetec.name.ringtone.maker.fragments.RingtoneFragment;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;
import com.selmetec.name.ringtone.maker.helpers.AdsManager.AdCompletionListener;
import com.selmetec.name.ringtone.maker.helpers.AdsManager.AdLoader;
import com.selmetec.name.ringtone.maker.helpers.RingtoneUriHelper;
import com.selmetec.name.ringtone.maker.model.SongInfo;

import java.io.File;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class ActivityCreatedRingtones extends BaseActivity {
    /**
     * Assigned only in setupTabs. If it is still null, highlightTab throws through
     * throwUninitializedPropertyAccessException.
     */
    private TabsAdapter adapterTab;
    /**
     * Lazily created map from view id to view, filled by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Finishes only from the back interstitial's completion callback. Nothing happens when
     * AdsManager.adLoader is null.
     */
    private final void finishWithAd() {
        AdLoader adLoader = AdsManager.adLoader;
        if (adLoader != null) {
            adLoader.showInterstitialOnBack(this, new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    ActivityCreatedRingtones.this.finish();
                }
            });
        }
    }

    /**
     * Resets every tab to the plain view from createTab, then swaps the tab at position for
     * createHighlightedTab, so exactly one tab looks selected. Each custom view is set to null
     * before the new one is attached. With four tabs and position 2, tabs 0 to 3 get plain views
     * and then tab 2 gets the highlighted view. An index with no tab makes checkNotNull throw.
     */
    private final void highlightTab(int position) {
        TabLayout tabLayout = (TabLayout) findCachedView(ViewIds.tabLayout);
        Intrinsics.checkNotNullExpressionValue(tabLayout, "tabLayout");
        int tabCount = tabLayout.getTabCount();
        for (int index = 0; index < tabCount; index++) {
            TabLayout.Tab tab = ((TabLayout) findCachedView(ViewIds.tabLayout)).getTabAt(index);
            Intrinsics.checkNotNull(tab);
            tab.setCustomView((View) null);
            TabsAdapter tabsAdapter = this.adapterTab;
            if (tabsAdapter != null) {
                tab.setCustomView(tabsAdapter.createTab(index));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
                throw null;
            }
        }
        TabLayout.Tab selectedTab = ((TabLayout) findCachedView(ViewIds.tabLayout)).getTabAt(position);
        Intrinsics.checkNotNull(selectedTab);
        selectedTab.setCustomView((View) null);
        TabsAdapter tabsAdapter2 = this.adapterTab;
        if (tabsAdapter2 != null) {
            selectedTab.setCustomView(tabsAdapter2.createHighlightedTab(position));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
            throw null;
        }
    }

    /**
     * Adds four fragments in tab order: Name Ringtone, Quote Ringtone, Recorded, Ringtone. It then
     * sets the adapter on the pager, links the TabLayout, installs the page listener, draws the
     * plain tabs and highlights tab 0. The nested null checks all guard the field assigned just
     * above.
     */
    private final void setupTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        this.adapterTab = new TabsAdapter(fragmentManager, this);
        TabsAdapter tabsAdapter = this.adapterTab;
        if (tabsAdapter != null) {
            tabsAdapter.addFragment(new NameRingtoneFragment(), "Name Ringtone");
            TabsAdapter tabsAdapter2 = this.adapterTab;
            if (tabsAdapter2 != null) {
                tabsAdapter2.addFragment(new QuoteRingtoneFragment(), "Quote Ringtone");
                TabsAdapter tabsAdapter3 = this.adapterTab;
                if (tabsAdapter3 != null) {
                    tabsAdapter3.addFragment(new RecordRingtoneFragment(), "Recorded");
                    TabsAdapter tabsAdapter4 = this.adapterTab;
                    if (tabsAdapter4 != null) {
                        tabsAdapter4.addFragment(new RingtoneFragment(), "Ringtone");
                        ViewPager viewPager = (ViewPager) findCachedView(ViewIds.viewPager);
                        Intrinsics.checkNotNullExpressionValue(viewPager, "viewPager");
                        TabsAdapter tabsAdapter5 = this.adapterTab;
                        if (tabsAdapter5 != null) {
                            viewPager.setAdapter(tabsAdapter5);
                            ((TabLayout) findCachedView(ViewIds.tabLayout)).setupWithViewPager((ViewPager) findCachedView(ViewIds.viewPager));
                            ((ViewPager) findCachedView(ViewIds.viewPager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int page, float offset, int offsetPixels) {}

                                @Override
                                public void onPageScrollStateChanged(int value) {}

                                @Override
                                public void onPageSelected(int page) {
                                    ActivityCreatedRingtones.highlightTabFor(ActivityCreatedRingtones.this, page);
                                }
                            });
                            // Draws plain tabs before the first highlight. highlightTab(0) repeats
                            // this pass and marks the first tab, which matches the pager's
                            // starting page.
                            TabLayout tabLayout = (TabLayout) findCachedView(ViewIds.tabLayout);
                            Intrinsics.checkNotNullExpressionValue(tabLayout, "tabLayout");
                            int tabCount = tabLayout.getTabCount();
                            for (int index = 0; index < tabCount; index++) {
                                TabLayout.Tab tab = ((TabLayout) findCachedView(ViewIds.tabLayout)).getTabAt(index);
                                Intrinsics.checkNotNull(tab);
                                Intrinsics.checkNotNullExpressionValue(tab, "tabLayout.getTabAt(i)!!");
                                tab.setCustomView((View) null);
                                TabsAdapter tabsAdapter6 = this.adapterTab;
                                if (tabsAdapter6 != null) {
                                    tab.setCustomView(tabsAdapter6.createTab(index));
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
                                    throw null;
                                }
                            }
                            highlightTab(0);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapterTab");
        throw null;
    }

    /**
     * Does nothing, not even a toast, unless MediaUtils.checkWriteSettings returns true. File
     * types are compared to FileKind ignoring case. The ringtone item and ringtone files set the
     * ringtone, anything else the notification sound.
     */
    private final void setAsDefaultRingtone(SongInfo songInfo, boolean asRingtone) {
        if (MediaUtils.checkWriteSettings(this)) {
            int messageId;
            // asRingtone comes from the menu choice. When it is true, the system ringtone is set
            // whatever the file type.
            if (asRingtone || StringsKt.equals(songInfo.mFileType, FileKind.RINGTONE, true)) {
                // getAudioUri turns the stored file path into the Uri that RingtoneManager saves
                // as the default.
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, RingtoneUriHelper.Companion.getAudioUri(this, new File(songInfo.mPath)));
                messageId = R.string.default_ringtone_success_message;
            } else {
                if (StringsKt.equals(songInfo.mFileType, FileKind.NOTIFICATION, true)) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, RingtoneUriHelper.Companion.getAudioUri(this, new File(songInfo.mPath)));
                    messageId = R.string.default_notification_success_message;
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, RingtoneUriHelper.Companion.getAudioUri(this, new File(songInfo.mPath)));
                    messageId = R.string.default_notification_success_message;
                }
            }
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the editor with the path in the FILE_PATH extra once the interstitial completes.
     * Nothing happens if AdsManager.adLoader is null.
     */
    private final void openEditor(final SongInfo songInfo) {
        AdLoader adLoader = AdsManager.adLoader;
        if (adLoader != null) {
            adLoader.showInterstitial(this, new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    Intent intent = new Intent(ActivityCreatedRingtones.this, ActivityEditRingtone.class);
                    intent.putExtra("FILE_PATH", songInfo.mPath);
                    ActivityCreatedRingtones.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Static bridges let the anonymous and local listener classes reach private methods. Each one
     * only forwards to the instance method.
     */
    public static final void highlightTabFor(ActivityCreatedRingtones activityCreatedRingtones, int position) {
        activityCreatedRingtones.highlightTab(position);
    }

    /**
     * The popup listener calls this with asRingtone true only for the set-default-ringtone item.
     */
    public static final void setAsDefaultRingtoneFor(ActivityCreatedRingtones activityCreatedRingtones, SongInfo songInfo, boolean asRingtone) {
        activityCreatedRingtones.setAsDefaultRingtone(songInfo, asRingtone);
    }

    /**
     * Called from the permission-granted callback.
     */
    public static final void setupTabsFor(ActivityCreatedRingtones activityCreatedRingtones) {
        activityCreatedRingtones.setupTabs();
    }

    /**
     * Called by the popup's edit item.
     */
    public static final void openEditorFor(ActivityCreatedRingtones activityCreatedRingtones, SongInfo songInfo) {
        activityCreatedRingtones.openEditor(songInfo);
    }

    /**
     * Caches view lookups by id. A null result is stored, but a null hit counts as a miss, so that
     * id is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        viewCache.put(id, findViewById);
        return findViewById;
    }

    /**
     * Opens one saved file in the preview screen, passing its path in the savedRingtone extra once
     * the interstitial completes. A null songInfo throws, and a null adLoader makes this do
     * nothing.
     */
    public final void openPreview(final SongInfo songInfo) {
        Intrinsics.checkNotNullParameter(songInfo, "song");
        AdLoader adLoader = AdsManager.adLoader;
        if (adLoader != null) {
            adLoader.showInterstitial(this, new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    Intent intent = new Intent(ActivityCreatedRingtones.this, ActivityPreview.class);
                    intent.putExtra("savedRingtone", songInfo.mPath);
                    ActivityCreatedRingtones.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows a popup for one saved file, with items hidden according to its type. view anchors the
     * popup; position is not read.
     */
    public final void showItemMenu(View view, int position, SongInfo songInfo) {
        Intrinsics.checkNotNullParameter(songInfo, "mData");
        // Final copy so the local listener class can capture it.
        final SongInfo songInfo2 = songInfo;

        final PopupMenu popupMenu = new PopupMenu(this, view);
        final class SongMenuClickListener
                implements PopupMenu.OnMenuItemClickListener {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                Intrinsics.checkNotNullExpressionValue(menuItem, "item");
                int itemId = menuItem.getItemId();
                // Edit opens the editor behind an ad. The two set-default items share one call and
                // differ only in the asRingtone flag. Any other item id does nothing here.
                if (itemId != R.id.popup_song_edit) {
                    switch (itemId) {
                        case R.id.popup_song_set_default_notification:
                        case R.id.popup_song_set_default_ringtone:
                            ActivityCreatedRingtones.setAsDefaultRingtoneFor(ActivityCreatedRingtones.this, songInfo2,
                                    itemId == R.id.popup_song_set_default_ringtone);
                            break;
                    }
                } else {
                    ActivityCreatedRingtones.openEditorFor(ActivityCreatedRingtones.this, songInfo2);
                }
                // Returning false tells PopupMenu the click was not consumed by this listener.
                return false;
            }
        }
        popupMenu.setOnMenuItemClickListener(new SongMenuClickListener());
        // Inflated after the listener is set and before the type checks, because findItem needs
        // the inflated items.
        popupMenu.inflate(R.menu.popup_song);
        MenuItem findItem;
        // RINGTONE hides set-default-notification, NOTIFICATION hides set-default-ringtone, and
        // ALARM hides set-default-ringtone and assign-to-contact. Any other type shows every item.
        if (StringsKt.equals(songInfo.mFileType, FileKind.RINGTONE, true)) {
            findItem = popupMenu.getMenu().findItem(R.id.popup_song_set_default_notification);
            Intrinsics.checkNotNullExpressionValue(findItem, "menu.menu.findItem(R.id.…set_default_notification)");
            findItem.setVisible(false);
        } else if (StringsKt.equals(songInfo.mFileType, FileKind.ALARM, true)) {
            findItem = popupMenu.getMenu().findItem(R.id.popup_song_set_default_ringtone);
            Intrinsics.checkNotNullExpressionValue(findItem, "menu.menu.findItem(R.id.…ong_set_default_ringtone)");
            findItem.setVisible(false);
            MenuItem findItem2 = popupMenu.getMenu().findItem(R.id.popup_song_assign_to_contact);
            Intrinsics.checkNotNullExpressionValue(findItem2, "menu.menu.findItem(R.id.…p_song_assign_to_contact)");
            findItem2.setVisible(false);
        } else if (StringsKt.equals(songInfo.mFileType, FileKind.NOTIFICATION, true)) {
            findItem = popupMenu.getMenu().findItem(R.id.popup_song_set_default_ringtone);
            Intrinsics.checkNotNullExpressionValue(findItem, "menu.menu.findItem(R.id.…ong_set_default_ringtone)");
            findItem.setVisible(false);
        }
        // Shown only after item visibility is adjusted.
        popupMenu.show();
    }


    @Override
    public void onBackPressed() {
        // Back leaves through the same ad path as the Up item.
        finishWithAd();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_created_ringtones);
        // Sets up MediaUtils' image loader with the application context before any tab exists.
        MediaUtils.initImageLoader(getApplicationContext());
        AdsManager.adLoader.showNativeAd(this);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Both external storage permissions are asked for in one request. The tabs are built only
        // once it is granted.
        com.fondesa.kpermissions.request.PermissionRequest permissionRequest = com.fondesa.kpermissions.extension.ActivityExtensionsKt.permissionsBuilder(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").build();
        // Registers the callbacks for granted and denied storage permissions
        final class PermissionListeners extends Lambda implements Function1 {
            PermissionListeners() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                registerCallbacks((com.fondesa.kpermissions.dsl.PermissionRequestDSL) obj);
                return Unit.INSTANCE;
            }

            public final void registerCallbacks(com.fondesa.kpermissions.dsl.PermissionRequestDSL receiver) {
                Intrinsics.checkNotNullParameter(receiver, "$receiver");

                final class OnGranted extends Lambda implements Function1 {
                    OnGranted() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object obj) {
                        onGranted((String[]) obj);
                        return Unit.INSTANCE;
                    }

                    public final void onGranted(String[] it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        // Tab setup happens only here, so the pager has no adapter until
                        // permission is granted.
                        ActivityCreatedRingtones.setupTabsFor(ActivityCreatedRingtones.this);
                    }
                }
                receiver.onAccepted(new OnGranted());
                final class OnDenied extends Lambda implements Function1 {
                    OnDenied() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object obj) {
                        onDenied((String[]) obj);
                        return Unit.INSTANCE;
                    }

                    public final void onDenied(String[] it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        // After a denial the activity has no tabs; the only feedback is a long
                        // toast.
                        Toast.makeText(ActivityCreatedRingtones.this.getBaseContext(), "You should grand permissions to load ringtones", Toast.LENGTH_LONG).show();
                    }
                }
                receiver.onDenied(new OnDenied());
            }
        }
        // Listeners are attached before send, which starts the request.
        com.fondesa.kpermissions.extension.PermissionRequestExtensionsKt.listeners(permissionRequest, new PermissionListeners());
        permissionRequest.send();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The action-bar Up item leaves through the same ad path as back.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finishWithAd();
        return true;
    }
}
