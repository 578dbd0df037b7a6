/*
 * Sorts the device's launchable apps into five fixed categories and flattens them into one ordered
 * list for display. AppListFetcher queries the package manager for launcher activities and builds
 * a HexlockApp for each package, carrying its stored lock state and a popularity rank. It then
 * files each app through addAppToCategory by matching the package against static name lists.
 * collectApps then trims Recommended to its visible limit, folds categories with fewer than three
 * apps into Others, and concatenates every category in index order. Category indices 0 to 4 are
 * hardcoded throughout and must match the order of categoryDefinitions.
 */
package com.ixravel.thecleaner.lib.hexlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.adapter.SimpleSectionedRecyclerViewAdapter;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.HexlockApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The type App list manager.
 */
public class AppListManager {

   /**
    * Internal category keys; each one is paired with a localized display name in
    * categoryDefinitions.
    */
   public static final String RECOMMENDED_CATEGORY = "RECOMMENDED";
   public static final String SOCIAL_CATEGORY = "SOCIAL";
   public static final String MEDIA_CATEGORY = "MEDIA";
   public static final String TOOLS_CATEGORY = "TOOLS";
   public static final String OTHERS_CATEGORY = "OTHERS";

   /**
    * Indexed in categoryDefinitions order: 0 Recommended (a RecommendedCategory), 1 Social, 2
    * Media, 3 Tools, 4 Others. addAppToCategory, rebalanceRecommended and mergeSmallCategories all
    * rely on these positions.
    */
   private List<Category> categories;
   /**
    * Holds a back reference to this manager so it can file apps into categories and read
    * popularityFallback.
    */
   private AppListFetcher fetcher;

   /**
    * Instantiates a new App list manager.
    */
   public AppListManager() {
      // The lookup lists are static, so each new manager appends the arrays to them again.
      // contains still gives the same answers and indexOf returns the first copy, so category and
      // popularity results do not change.
      recommendedPackages.addAll(Arrays.asList(recommendedPackageNames));
      messagingPackages.addAll(Arrays.asList(messagingPackageNames));
      mediaPackages.addAll(Arrays.asList(mediaPackageNames));
      toolsPackages.addAll(Arrays.asList(toolsPackageNames));
      popularPackages.addAll(Arrays.asList(popularPackageNames));
      // Rank given to packages absent from popularPackageNames. It is the array length, which
      // equals the 1-based rank of the last listed entry, so unlisted apps share the highest value
      // with that entry.
      popularityFallback = popularPackageNames.length;
      categories = new ArrayList<Category>();
      // The fetcher is created before initializeCategories runs, but it only touches categories
      // once getApps is called.
      this.fetcher = new AppListFetcher(this);
      initializeCategories();

   }

   /**
    * Gets apps.
    *
    * @param activity   the activity
    * @param comparator the comparator
    * @return the apps
    */
   public List<App> getApps(Activity activity, Comparator comparator) {
      // Delegates to the fetcher, which fills the categories and returns the flattened list from
      // collectApps.
      return fetcher.getApps(activity, comparator);
   }

   /**
    * All apps collected from the categories.
    */
   private static List<App> allApps = new ArrayList<App>();
   int popularityFallback;

   /**
    * Membership here sends a package to category 0. AppListFetcher tests this list first, so
    * entries also present in the messaging, media or tools lists still land in Recommended.
    */
   private static String[] recommendedPackageNames = {
           "com.whatsapp",                        // WhatsApp
           "com.gbwhatsapp",
           "settings",
           "com.app.downloadmanager",
           "com.facebook.katana",                 // Facebook
           "com.facebook.orca",
           "com.facebook.lite",
           "com.facebook.groups",
           "com.nam.fbwrapper",
           "com.ixravel.batterysaver",
           "com.android.mms",
           "org.telegram.messenger",
           "com.android.gallery3d",
           "com.sec.android.gallery3d",
           "com.instagram.android",
           "com.android.vending",
           "net.one97.paytm",
           "com.sbg.mobile.phone",
           "com.studiomoob.moneycarelite",
           "com.wf.wellsfargomobile",
           "com.android.chrome",
           "com.google.android.youtube"
   };
   /**
    * The constant recommendedPackages.
    */
   static List<String> recommendedPackages = new ArrayList<String>();
   /**
    * Packages filed under category 1, unless they were already matched as recommended.
    */
   private static String[] messagingPackageNames = {
           "com.whatsapp",                        // Whatsapp
           "com.gbwhatsapp",
           "com.facebook.katana",                 // Facebook
           "com.facebook.orca",
           "com.facebook.lite",                   // Facebook
           "com.facebook.groups",
           "com.nam.fbwrapper",
           "com.android.mms",
           "org.telegram.messenger",
           "com.bbm",                             // BBM
           "com.snapchat.android",                // Snapchat
           "com.twitter.android",                 // Twitter
           "com.jb.gosms",
           "jp.naver.line.android",               // Line
           "com.sonyericsson.conversations",
           "com.asus.message",
           "com.verizon.messaging.vzmsgs",
           "com.enflick.android.TextNow",
           "com.google.android.apps.messaging",
           "com.motorola.messaging",
           "com.tuenti.messenger",
           "com.tencent.mm",
           "kik.android",
           "com.imo.android.imoim",
           "org.telegram.plus",
           "com.google.android.talk",
           "com.viber.voip",
           "com.badoo.mobile",
           "com.instanza.baba",
           "com.skype.raider",                    // Skype
           "com.bsb.hike",
           "com.sgiggle.production",
           "com.grindrapp.android",               // Grindr
           "com.mxit.android",
           "com.heysnap.chatlike",
           "com.pinger.textfree",
           "ir.persianfox.messenger",
           "com.oovoo",
           "com.path",
           "com.kakao.talk",
           "ru.ok.android",
           "com.tinder",
           "com.bharatmatrimony",
           "com.android.contacts",
           "com.htc.contacts",
           "com.sonyericsson.android.socialphonebook",
           "com.android.dialer",
           "com.asus.contacts",
           "com.browan.freeppmobile.android"
   };
   /**
    * The constant messagingPackages.
    */
   static List<String> messagingPackages = new ArrayList<String>();
   /**
    * Packages filed under category 2 when neither the recommended nor the messaging list matched.
    */
   private static String[] mediaPackageNames = {
           "com.android.gallery3d",
           "com.sec.android.gallery3d",
           "com.instagram.android",
           "com.motorola.MotGallery2",
           "com.sonyericsson.album",
           "com.sec.android.app.camera",
           "com.google.android.apps.photos",
           "com.htc.album",
           "com.jrdcom.android.gallery3d",
           "com.google.android.gallery3d",
           "com.asus.gallery",
           "com.cyngn.gallerynext",
           "com.lenovo.scg",
           "com.gionee.gallery",
           "com.alensw.PicFolder",
           "com.lenovo.gallery",
           "com.lge.camera",
           "com.thinkyeah.galleryvault",
           "com.android.camera",
           "com.motorola.camera",
           "zte.com.cn.gallery3d",
           "com.kii.safe",
           "com.vivo.gallery",
           "com.htc.camera",
           "com.google.android.youtube",
           "com.sec.android.app.music",
           "com.askfm",
           "com.google.android.music",
           "com.android.music",
           "com.android.mediacenter",
           "com.sonyericsson.music",
           "com.lge.music",
           "cn.zte.music",
           "com.htc.music",
           "com.eliferun.music",
           "com.musicplayer.music",
           "com.google.android.apps.plus",
           "com.soundcloud.android",
           "com.sonyericsson.video",
           "com.samsung.video",
           "com.samsung.android.video",
           "com.samsung.everglades.video",
           "com.sec.android.app.videoplayer",
           "com.lge.videoplayer",
           "com.xmtvplayer.watch.live.streams"
   };
   /**
    * The constant mediaPackages.
    */
   static List<String> mediaPackages = new ArrayList<String>();
   /**
    * Packages filed under category 3; this list is only reached for packages absent from the three
    * earlier lists.
    */
   private static String[] toolsPackageNames = {
           "com.android.vending",
           "net.one97.paytm",                    // Paytm
           "com.sbg.mobile.phone",
           "com.studiomoob.moneycarelite",
           "com.wf.wellsfargomobile",
           "com.android.chrome",
           "com.sec.android.app.sbrowser",
           "com.android.browser",
           "com.UCMobile.intl",
           "org.mozilla.firefox",
           "com.opera.mini.native",
           "com.uc.browser.en",
           "com. asus.browser",
           "com.htc.sense.browser",
           "org.adblockplus.browser",

           // E Mails
           "com.google.android.gm",
           "com.android.email",
           "com.yahoo.mobile.client.android.mail",
           "com.samsung.android.email.ui",

           // File Manager
           "com.sec.android.app.myfiles",
           "com.estrongs.android.pop",
           "com.mediatek.filemanager",
           "org.openintents.filemanager",
           "com.cyanogenmod.filemanager",
           "com.sprd.fileexplorer",

           "com.baloota.dumpster",
           "com.mxtech.videoplayer.ad",


           "com.google.android.googlequicksearchbox"
   };
   /**
    * The constant toolsPackages.
    */
   static List<String> toolsPackages = new ArrayList<String>();
   /**
    * The constant popularPackages.
    */
   static List<String> popularPackages = new ArrayList<String>();
   /**
    * Order here sets popularity: a package's rank is its index plus one, so the first entry gets
    * 1. For a repeated entry, indexOf picks the first position. Being listed here does not choose
    * a category.
    */
   private static String[] popularPackageNames = {
           "com.whatsapp",
           "com.gbwhatsapp",
           "com.hola.launcher",
           "com.supercell.clashofclans",
           "air.com.eastsidegamestudio.PFGrassRoots",
           "com.ea.game.maddenmobile15_row",
           "com.etermax.preguntados.lite",
           "com.google.android.apps.docs",
           "com.lge.filemanager",
           "com.tumblr",
           "com.android.calculator2",
           "com.ninegag.android.app",
           "com.fortafygames.colorswitch",
           "com.android.providers.downloads.ui",
           "com.truecaller",
           "devian.tubemate.home",
           "com.frostwire.android",
           "com.spotify.music",
           "com.dianxinos.dxbs",
           "com.rhmsoft.fm",
           "com.lenovo.FileBrowser",
           "com.sonyericsson.notes",
           "cn.xender",
           "com.cmplay.tiles2",
           "de.gmx.mobile.android.mail",
           "com.xiaomi.hm.health",
           "com.achep.acdisplay",
           "com.teamlava.restaurantstory41",
           "com.google.android.play.games",
           "com.metago.astro",
           "com.appstar.callrecorder",
           "org.hola",
           "com.lenovo.anyshare.gps",
           "com.nemo.vidmate",
           "com.mobisystems.fileman",
           "com.google.android.keep",
           "rgt.activity.torch",
           "com.dewmobile.kuaiya",
           "com.saavn.android",
           "org.videolan.vlc",
           "com.playtech.ngm.nativeclient.luckydragon.a12win",
           "com.miniclip.eightballpool",
           "com.mobogenie",
           "com.yadavapp.keypadlockscreen",
           "com.name.picture.lockscreen",
           "com.vividgames.realboxing",
           "com.asus.filemanager",
           "com.google.android.apps.maps",
           "wp.wattpad",
           "com.farsitel.bazaar",
           "nz.mega.android",
           "com.dropbox.android",
           "com.gogii.textplus",
           "edu.ua.caps.tcsopublic",
           "software.simplicial.nebulous",
           "com.hideitpro",
           "com.amazon.mShop.android.shopping",
           "com.apusapps.launcher",
           "com.nexon.mapleliven.gp",
           "com.king.candycrushsodasaga",
           "com.aparat.filimo",
           "com.agregameapp",
           "com.lenovo.ideafriend",
           "com.roidapp.photogrid",
           "fr.chronosweb.android.anotepad",
           "com.android.systemui",
           "com.mmarcel.g4",
           "com.ansangha.drdriving",
           "com.aparat.filimo",
           "com.appsomniacs.da2",
           "com.android.stk",
           "com.planetromeo.android.app",
           "uk.digitalsquid.netspoofer",
           "com.mojang.minecraftpe",
           "com.notdoppler.earntodie2",
           "com.appspot.scruffapp",
           "com.ksmobile.cb",
           "com.linecorp.b612.android",
           "com.android.deskclock",
           "com.sec.android.app.popupcalculator",
           "com.samsung.android.app.memo",
           "com.cec.skateuniverse",
           "com.netflix.mediaclient",
           "com.apn.mobile.browser.cherry",
           "com.snaptube.premium",
           "com.tdo.showbox",
           "com.wisesharksoftwareplus.gallery",
           "com.battlelancer.seriesguide",
           "com.dianxinos.optimizer.duplay",
           "com.king.candycrushsaga",
           "com.ixravel.thecleaner",
           "com.textra",
           "com.mm.android.direct.intelbrasPlus",
           "com.myyearbook.m",
           "com.android.providers.downloads",
           "com.gameloft.android.GloftSMIF",
           "com.gobit.burgershop.ads",
           "me.targa.iptvbr",
           "com.cyberlink.youcammakeup",
           "com.ea.game.pvzfree_row",
           "com.kiloo.subwaysurf",
           "com.king.candycrushjellysaga",
           "com.wooks.callrecorder",
           "com.app.studio.voicerecord",
           "com.cyngn.browser",
           "com.skgames.trafficrider",
           "com.indianrail.thinkapps.irctc",
           "com.tencent.ibg.joox",
           "com.lenovo.themecenter",
           "com.lge.app.richnote",
           "com.lge.qmemoplus",
           "com.motogames.supermoto",
           "com.productmadness.hovmobile",
           "com.supercell.hayday",
           "com.ea.game.pvz2_row",
           "com.hanista.mobogram",
           "com.jrdcom.filemanager",
           "com.dewmobile.kuaiya.play",
           "com.hydrometers.inboard.lifebuoy",
           "com.gameloft.android.ANMP.GloftFWHM",
           "com.mobile.indiapp",
           "com.happylabs.hotelstory",
           "com.musadroid.videoplayer",
           "com.zentertain.vegasstarcasino",
           "com.bonbon.ttfHD",
           "com.mediatek.notebook",
           "com.teslacoilsw.launcher",
           "com.walmart.android",
           "HinKhoj.Dictionary",
           "vStudio.Android.Camera360",
           "com.evernote",
           "com.hornet.android"
   };

   /*
    *   Category names and their international equivalents.
    */
   private static String[][] categoryDefinitions = {
           {RECOMMENDED_CATEGORY, TheCleanerApp.getContext().getResources().getString(R.string.category_name_01)},
           {SOCIAL_CATEGORY, TheCleanerApp.getContext().getResources().getString(R.string.category_name_02)},
           {MEDIA_CATEGORY, TheCleanerApp.getContext().getResources().getString(R.string.category_name_03)},
           {TOOLS_CATEGORY, TheCleanerApp.getContext().getResources().getString(R.string.category_name_04)},
           {OTHERS_CATEGORY, TheCleanerApp.getContext().getResources().getString(R.string.category_name_05)},
   };


   /*
    *  Provides a categorized structure of installed apps.
    */
   public void initializeCategories() {
      // Replaces the list rather than clearing it, so all previously filed apps are dropped and
      // the next fetch starts from empty categories.
      categories = new ArrayList<Category>();
      // categoryDefinitions is built in the static initializer from TheCleanerApp's context, so
      // that context must be available before this class is first loaded.
      int m = categoryDefinitions.length;

      for (int i = 0; i < m; i++) {
         // Only position 0 is a RecommendedCategory, which rebalanceRecommended casts to; add(i,
         // ...) appends here because i always equals the current size.
         if (i == 0) {
            categories.add(i, new RecommendedCategory(categoryDefinitions[i][0], categoryDefinitions[i][1]));
         } else {
            categories.add(i, new Category(categoryDefinitions[i][0], categoryDefinitions[i][1]));
         }
      }
   }


   /**
    * Add app to category.
    *
    * @param cat the cat
    * @param app the app
    * @return the category
    */
   final Category addAppToCategory(int cat, App app) {
      // cat must be 0 to 4. Category.addApp ignores an app the category already contains:
      // Recommended matches by package name, the other categories by App.equals.
      categories.get(cat).addApp(app);
      // The flag is only ever raised here. Adding one locked app marks the whole category as
      // all-locked, while unlocked apps leave it unchanged, so it stays true until
      // setAllLocked(false) is called.
      if (app.isChecked()) {
         categories.get(cat).setAllLocked(app.isChecked());
      }
      return categories.get(cat);
   }

   /**
    * Is app locked boolean.
    *
    * @param context     the context
    * @param packageName the package name
    * @return the boolean
    */
   public static boolean isAppLocked(Context context, String packageName) {
      // Thin wrapper: the stored lock state comes from HexlockPersistenceManager, and the false
      // initial value is overwritten before it is returned.
      boolean isLocked = false;
      isLocked = HexlockPersistenceManager.isAppLocked(context, packageName);
      return isLocked;
   }

   /**
    * Collects all apps from categories list.
    *
    * @return all apps of all categories
    */
   final List<App> collectApps() {
      // allApps is static and shared by every manager. Each call assigns a fresh list, so a list
      // object returned earlier is not refilled by later calls.
      allApps = new ArrayList<App>();
      allApps.clear();
      // Order matters: Recommended is trimmed first, so mergeSmallCategories judges its size after
      // the overflow has moved to Others. For example, 9 recommended apps keep 7 and move 2, while
      // 2 recommended apps are both moved by the merge.
      rebalanceRecommended();
      mergeSmallCategories();
      // Concatenates in category index order, so the result lists Recommended, Social, Media,
      // Tools and then Others, each in its own internal order. Emptied categories contribute
      // nothing.
      for (Category category : categories) {
         allApps.addAll(category.getApps());
      }
      return allApps;
   }

   /**
    * Ensures that the Recommended apps category does not exceed
    * a given number of apps. The extra apps are moved to the
    * 'Others' category.
    */
   private void rebalanceRecommended() {
      // Sorting before trimming means the apps kept are the first seven in the order given by
      // HexlockApp.AppPopularityComparatorAsc.
      RecommendedCategory recommendedCategory = (RecommendedCategory) categories.get(0);
      recommendedCategory.sort(HexlockApp.AppPopularityComparatorAsc);
      // getExceedingApps has already removed these apps from Recommended, so each one ends up in
      // only one of the two categories.
      for (App app : recommendedCategory.getExceedingApps()) {
         // Add app to 'Other' category and update its category property.
         Category otherCategory = categories.get(4);
         otherCategory.addApp(app);
         // Category.addApp already sets the category name when it adds an app. This call also
         // covers an app that Others already contained, which addApp skips.
         app.setCategory(otherCategory.getName());
      }
   }

   /**
    * Category provided with less than three apps
    * merges with 'Other' one.
    */
   private void mergeSmallCategories() {
      // Only indices 0 to 3 are checked; Others at index 4 is the merge target and may keep any
      // size.
      for (int i = 0; i < 4; i++) {
         Category category = categories.get(i);
         // Example: Media with 2 apps sends both to Others and is left empty, while Tools with
         // exactly 3 apps stays as it is.
         if (category.size() < 3) {
            Category otherCategory = categories.get(4);
            for (App app : category.getApps()) {
               // addApp also reassigns each moved app's category to the Others name.
               otherCategory.addApp(app);
            }
            // Cleared after the loop, because removing entries during the for-each over the same
            // list would throw ConcurrentModificationException.
            category.removeAllApps();
         }
      }

   }


   public static boolean isUninstallPrevented(final Context context) {
      // Thin wrapper over the flag stored by HexlockPersistenceManager.
      boolean is = HexlockPersistenceManager.isUninstallPrevented(context);
      return is;
   }

   /**
    * Categories extra functionalities data class.
    */
   public static class CategorySection extends SimpleSectionedRecyclerViewAdapter.Section {
      /**
       * Kept so that a section header can be traced back to the category it represents.
       */
      private Category category;

      /**
       * Instantiates a new Category section.
       *
       * @param category      the category
       * @param firstPosition the first position
       */
      public CategorySection(final Category category, int firstPosition) {
         // The header title is the localized name, and firstPosition is the adapter row where this
         // section starts.
         super(firstPosition, category.getInternationalName());
         this.category = category;
      }

      /**
       * Gets category.
       *
       * @return the category
       */
      public Category getCategory() {
         return category;
      }
   }

   /**
    * The type Category.
    */
   public static class Category {
      /**
       * The Name.
       */
      private String name;
      /**
       * The International name.
       */
      private String internationalName;
      /**
       * The Apps.
       */
      List<App> apps;
      /**
       * Starts false for each new category; it changes only through setAllLocked.
       */
      private boolean allLocked = false;

      /**
       * Instantiates a new Category.
       *
       * @param name              the name
       * @param internationalName the international name
       */
      public Category(String name, String internationalName) {
         this.name = name;
         this.internationalName = internationalName;
         // A subclass may replace this list; RecommendedCategory swaps in a PackageNameList, which
         // changes how duplicates are detected.
         this.apps = new ArrayList<App>();
      }

      /**
       * Adds an application to this category.
       */
      public void addApp(App app) {
         // contains decides what counts as a duplicate: App.equals for a plain list, matching
         // package names for a PackageNameList. A duplicate is dropped without touching its
         // category.
         if (!apps.contains(app)) {
            app.setCategory(getName());
            apps.add(app);
         }
      }

      /**
       * Check weather this category contains the app entry or not.
       *
       * @param app the app
       * @return the boolean
       */
      public boolean contains(App app) {
         return apps.contains(app);
      }

      /**
       * Add app.
       *
       * @param index the index
       * @param app   the app
       */
      public void addApp(int index, App app) {
         // Unlike the single-argument addApp, this overload neither checks for duplicates nor sets
         // the app's category.
         if (index > apps.size()) {
            apps.add(apps.size() - 1, app);
         } else {
            apps.add(index, app);
         }
      }

      /**
       * Sorts the apps list using a given comparator.
       *
       * @param comparator the comparator
       */
      public void sort(Comparator comparator) {
         // Sorts the live list in place; for Recommended, this order decides which apps
         // getExceedingApps trims.
         Collections.sort(apps, comparator);
      }

      /**
       * Returns an apps list for this category.
       *
       * @return the apps
       */
      public List<App> getApps() {
         // Returns the internal list itself, not a copy, so callers that modify it change the
         // category.
         return apps;
      }

      /**
       * Number of apps in this category
       *
       * @return the number of apps
       */
      public int size() {
         return apps.size();
      }

      /**
       * Category name getter.
       *
       * @return category name
       */
      public String getName() {
         return name;
      }

      /**
       * Category international name getter.
       *
       * @return category international name
       */
      public String getInternationalName() {
         return internationalName;
      }

      /**
       * App getter.
       *
       * @param i the index
       * @return the app
       */
      public App get(int i) {
         return apps.get(i);
      }

      /**
       * Sets all locked.
       *
       * @param locked the locked
       */
      public void setAllLocked(boolean locked) {
         this.allLocked = locked;
      }

      /**
       * Is all locked boolean.
       *
       * @return the boolean
       */
      public boolean isAllLocked() {
         return this.allLocked;
      }

      /**
       * Removes all apps from this category.
       */
      public void removeAllApps() {
         // Clears the same list object in place, so any reference obtained from getApps sees it
         // empty as well.
         this.apps.clear();
      }
   }

   /**
    * Castomized lookup of packages. we consider an app to be contained in list if
    * package name is equal the one of list items.
    */
   static final class PackageNameList extends ArrayList {

      @Override
      public final boolean contains(Object packageObject) {
         // Matches by package name rather than identity, so two distinct App objects for the same
         // package count as one. The argument and every element must be App, or the casts throw
         // ClassCastException.
         App app2Check = (App) packageObject;
         // Linear scan over all elements that returns on the first match.
         for (int i = 0, m = size(); i < m; i++) {
            if (((App) get(i)).getPackageName().equals(app2Check.getPackageName())) {
               return true;
            }
         }
         return false;
      }
   }

   /**
    * The Recommended category, a special type of category tracking
    * number of apps it has in order not to exceed it.
    *
    */
   public static class RecommendedCategory extends Category {
      /**
       * Number of apps Recommended keeps after getExceedingApps; it is static, so every instance
       * shares it.
       */
      private static int visibleLimit = 7;

      /**
       * Instantiates a new Recommended category.
       *
       * @param name              the name
       * @param internationalName the international name
       */
      public RecommendedCategory(String name, String internationalName) {
         super(name, internationalName);
         // Swapping in a PackageNameList makes addApp deduplicate Recommended by package name.
         this.apps = new PackageNameList();
         // re-assigning category ownership to 'Recommended' category. Only
         // Populating apps list wont reassign the categories
         for (App app : apps) {
            app.setCategory(name);
         }
      }

      /**
       * Gets exceeding apps.
       *
       * @return the exceeding apps
       */
      public List<App> getExceedingApps() {
         int catSize = apps.size();
         List<App> excedding;
         // Below the limit nothing exceeds. At exactly seven apps, subList(7, 7) is empty, so
         // nothing moves either.
         if (catSize < visibleLimit) {
            excedding = Collections.emptyList();
         } else {
            // subList is a view backed by apps: with 10 apps it covers indices 7 to 9, which is
            // three apps.
            excedding = this.apps.subList(visibleLimit, catSize);

            // The exceeding apps are copied before they are removed
            // from the original list.
            List<App> exceddingCopy = new ArrayList<App>(excedding);
            // clearing original excedding list.
            Iterator<App> iterator = excedding.iterator();
            // Removing through the view's iterator deletes from the backing list, leaving apps
            // with exactly visibleLimit entries. This must come after the copy, since the view
            // empties as it goes.
            while (iterator.hasNext()) {
               iterator.next();
               iterator.remove();
            }
            // Returns the detached copy, which stays valid after the backing list has shrunk.
            excedding = exceddingCopy;
         }
         return excedding;
      }
   }

   /**
    * The type App list fetcher.
    */
   public static class AppListFetcher {

      /**
       * Holds the list returned by the last getApps call.
       */
      private List fetchedApps;
      private final AppListManager manager;
      /**
       * Number of distinct launchable packages that passed the filters on the last getApps call,
       * including any whose later lookup failed.
       */
      private int appsCount;

      /**
       * Instantiates a new App list fetcher.
       *
       * @param manager the manager
       */
      AppListFetcher(AppListManager manager) {
         this.manager = manager;
      }

      /**
       * Gets apps.
       *
       * @param activity   the activity
       * @param comparator the comparator
       * @return the apps
       */
      public List<App> getApps(Activity activity, Comparator comparator) {
         fetchedApps = new ArrayList<App>();
         PackageManager pm = activity.getPackageManager();
         // A set, so a package with several launcher activities is processed only once.
         HashSet<String> packages = new HashSet<String>();
         // Only packages exposing an activity for MAIN with the LAUNCHER category are considered.
         Intent intent = new Intent(Intent.ACTION_MAIN, null);
         intent.addCategory(Intent.CATEGORY_LAUNCHER);
         final PackageManager pm2 = activity.getPackageManager();
         List<android.content.pm.ResolveInfo> apps = pm2.queryIntentActivities(intent, 0);
         for (ResolveInfo info : apps) {
            String packageName = info.activityInfo.packageName;
            // ignore our own app
            if (packageName.equals(activity.getPackageName())) {
               continue;
            }
            if ("com.google.android.launcher".equals(packageName)) {
               continue;
            }
            // isHomeApp runs its own HOME query for each candidate, so home-screen apps are
            // excluded.
            if (isHomeApp(packageName)) {
               continue;
            }
            if ("com.google.android.gms".equals(packageName)) {
               continue;
            }
            if ("com.ixravel.hexlock".equals(packageName)) {
               continue;
            }

            if ("com.app.downloadmanager".equals(packageName)) {
               continue;
            }

            if ("com.superhippo.safelockbrowser".equals(packageName)) {
               continue;
            }
            packages.add(info.activityInfo.packageName);
         }
         for (String packageName : packages) {
            try {
               // Either lookup throws NameNotFoundException if the package disappears between the
               // query and here. The catch logs the error and skips only that package.
               String label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
               long installTime = pm.getPackageInfo(packageName, 0).firstInstallTime;
               HexlockApp userApp = new HexlockApp(label, packageName, installTime);
               // Checked mirrors the stored lock state, which addAppToCategory uses to set the
               // category's all-locked flag.
               userApp.setChecked(isAppLocked(activity, packageName));
               // Example: the first entry of popularPackageNames gets 1 and the tenth gets 10,
               // while an unlisted package gets popularityFallback.
               userApp.setPopularity(popularPackages.contains(packageName) ? popularPackages.indexOf(packageName) + 1 : manager.popularityFallback);
               // The first matching list wins, in the order recommended, messaging, media, tools;
               // anything else goes to Others at index 4.
               if (recommendedPackages.contains(packageName)) {
                  manager.addAppToCategory(0, userApp);
               } else if (messagingPackages.contains(packageName)) {
                  manager.addAppToCategory(1, userApp);
               } else if (mediaPackages.contains(packageName)) {
                  manager.addAppToCategory(2, userApp);
               } else if (toolsPackages.contains(packageName)) {
                  manager.addAppToCategory(3, userApp);
               } else {
                  manager.addAppToCategory(4, userApp);
               }
            } catch (PackageManager.NameNotFoundException exception) {
               exception.printStackTrace();
            }
         }
         // Trims and merges, then returns the flattened list. Categories are not reset here, so
         // apps filed by earlier calls are still present unless initializeCategories was called in
         // between.
         fetchedApps = manager.collectApps();
         appsCount = packages.size();
         return fetchedApps;
      }

      private static boolean isHomeApp(final String packageName) {
         final Intent intent = new Intent(Intent.ACTION_MAIN);
         intent.addCategory(Intent.CATEGORY_HOME);
         // Uses the application context from TheCleanerApp rather than the caller's activity.
         // Returns true when any HOME activity belongs to the given package.
         final PackageManager pm = TheCleanerApp.getContext().getPackageManager();
         final List<android.content.pm.ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
         for (final ResolveInfo app : apps) {
            final String pkgInfo = app.activityInfo.packageName;
            if (packageName.equals(pkgInfo)) {
               return true;
            }
         }
         return false;
      }

      /**
       * Gets apps count.
       *
       * @return the apps count
       */
      public int getAppsCount() {
         // Stays zero until getApps has run.
         return appsCount;
      }
   }
}
