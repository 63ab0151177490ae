/*
 * Central store of Typefaces keyed by FontRole. The constructor loads fixed fonts for the app,
 * icon, menu and title roles, then loads the Persian, Arabic and Latin roles from the saved
 * preference names. When the context is a LifecycleOwner, it also observes those preferences and
 * reloads a role when its value changes. Text views get a typeface picked from their language.
 * Icon keys resolve to glyphs and typefaces through Iconify, and those typefaces are kept in a
 * small LRU cache.
 */
package ui.typeface;

import static app.settings.AppSettings.FontRole.APP_PERSIAN;
import static app.settings.AppSettings.FontRole.ARABIC;
import static app.settings.AppSettings.FontRole.ENGLISH;
import static app.settings.AppSettings.FontRole.ICON;
import static app.settings.AppSettings.FontRole.MENU_PERSIAN_VAZIR;
import static app.settings.AppSettings.FontRole.PERSIAN;
import static app.settings.AppSettings.FontRole.TITLE;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.model2.Language;
import app.settings.AppSettings;
import app.settings.AppSettings.FontRole;
import app.settings.AppSettings.SettingsStore;
import app.settings.SharedPreferenceLiveData;
import app.util.AppContext;
import app.util.StringUtils;


import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.Iconify;

import java.util.HashMap;

public class FontManager {
    private final AssetManager assets;
    private final HashMap<FontRole, Typeface> typefaces;
	private final HashMap<FontRole, FontFile> fontFiles;

	/**
	 * Holds up to ten icon typefaces, keyed by icon key.
	 */
	private final LruCache<String, Typeface> cache;

	private final SharedPreferenceLiveData<String> latinPref;
    private final SharedPreferenceLiveData<String> persianPref;
    private final SharedPreferenceLiveData<String> arabicPref;

    public FontManager( Context context) {
        assets = context.getAssets();
        typefaces = new HashMap<>();
		fontFiles = new HashMap<>();
		cache = new LruCache<>(10);
        latinPref = SettingsStore.latinTypeface;
        persianPref = SettingsStore.persianTypeface;
        arabicPref = SettingsStore.arabicTypeface;


		if (context instanceof LifecycleOwner) {
			observePreferences((LifecycleOwner) context, null);
		}


		loadTypeface(APP_PERSIAN, "fonts/IRANYekanMobileRegular.ttf");

		loadTypeface(ICON, "fonts/fontawesome-webfont.ttf");

        loadTypeface(MENU_PERSIAN_VAZIR, "fonts/Vazir.ttf");
		loadTypeface(TITLE, "fonts/Sahel.ttf");
		loadTypeface(FontRole.TITLE_BOLD, "fonts/Sahel-Bold.ttf");
		loadTypeface(FontRole.TITLE_BLACK, "fonts/Sahel-Black.ttf");

        applyLatin();
        applyPersian();
        applyArabic();
    }


    private String fontPath(String name) {
        // For example, "Sahel" becomes fonts/Sahel.ttf.
        return String.format("fonts/%s.ttf", name);
    }

    private void updateTypeface(FontRole role, FontFile fontFile) {
        // Loads only when StringUtils.differs reports that the role's entry in fontFiles differs
        // from the requested font file.
        if (!StringUtils.differs(fontFiles.get(role),fontFile)) return;
        loadTypeface(role, fontPath(fontFile.getFileName()));
    }

    private void loadTypeface(FontRole role, String path) {
        try {
            // A failed load leaves the role's previous typeface in place, or none.
            Typeface typeface = Typeface.createFromAsset(assets, path);
            typefaces.put(role, typeface);
        } catch (Exception e) {
        }
    }

	public char getIconChar(String key) {
		// Empty keys and keys Iconify does not know give the char 0.
		if (StringUtils.isEmpty(key)) return 0;
		Icon icon = Iconify.findIconForKey(key);
		if (icon == null) return 0;
		return icon.character();
	}
	

	@Nullable
	public Typeface getIconTypeface(String key) {
		if (StringUtils.isEmpty(key)) return null;
		// A miss falls through to Iconify and the result is cached. Unknown keys are not cached
		// and return null.
		Typeface cached = cache.get(key);
		if (cached != null) return cached;
		Icon icon = Iconify.findIconForKey(key);
		if (icon != null) {
			Typeface typeface = Iconify.findTypefaceOf(icon).getTypeface(AppContext.getContext());
			cache.put(key, typeface);
			return typeface;
		}
		return null;
	}

	public Typeface getTypefaceForLanguage(Language language, @Nullable FontRole fontRole) {
		FontRole role;
		// With no language and no role, the role is PERSIAN. A null or UNKNOWN language uses the
		// given role; for example, UNKNOWN with TITLE gives the Sahel title face. Persian and
		// Arabic map to their own roles, and every other language maps to ENGLISH.
		if (language == null && fontRole == null) {
			role = FontRole.PERSIAN;
		} else if (language == null || language == Language.UNKNOWN) {
			role = fontRole;
		} else if (language == Language.PERSIAN) {
			role = FontRole.PERSIAN;
		} else if (language == Language.ARABIC) {
			role = FontRole.ARABIC;
		} else {
			role = FontRole.ENGLISH;
		}

		// A role with no loaded typeface, including a null role, yields null.
		return getTypeface(role);
	}


	public void observePreferences(LifecycleOwner lifecycleOwner,@Nullable Observer<? super String> updateAdapter) {
        latinPref.observe(lifecycleOwner, this::onLatinChanged);
        persianPref.observe(lifecycleOwner, this::onPersianChanged);
        arabicPref.observe(lifecycleOwner, this::onArabicChanged);
        // The optional extra observer is registered on all three preferences, so it hears any font
        // change.
        if (updateAdapter != null) {
            latinPref.observe(lifecycleOwner, updateAdapter);
            persianPref.observe(lifecycleOwner, updateAdapter);
            arabicPref.observe(lifecycleOwner, updateAdapter);
        }
    }

    private void applyArabic() {
        updateTypeface(ARABIC, ArabicFont.fromName(arabicPref.getValue()));
    }

    private void applyLatin() {
        updateTypeface(ENGLISH, LatinFont.fromName(latinPref.getValue()));
    }

    private void applyPersian() {
        updateTypeface(PERSIAN, PersianFont.fromName(persianPref.getValue()));
    }

    public Typeface getTypeface(final FontRole role) {
        return typefaces.get(role);
    }

    /**
     * The argument is ignored; applyArabic reads the preference's current value itself.
     */
    public void onArabicChanged(String enabled) {
        applyArabic();
    }

    public void onLatinChanged(String enabled) {
        applyLatin();
    }

    public void onPersianChanged(String enabled) {
        applyPersian();
    }

	public void setLanguageTypeface(TextView textView, Language language) {
		setTypeface(textView, language, AppSettings.FontSizes.DEFAULT_ROLE);
	}

	public void setTypeface(TextView textView, Language language, @Nullable FontRole fontRole) {
		Typeface typeface = getTypefaceForLanguage(language, fontRole);
		textView.setTypeface(typeface);
	}
}
