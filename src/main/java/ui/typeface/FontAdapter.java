/*
 * Supplies single-choice list rows for picking a font. From a role string, the constructor picks
 * the font set, label text, text direction and the currently saved choice. getView then shows the
 * same label in each row's own typeface and checks the row of the saved font.
 */
package ui.typeface;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import app.settings.AppSettings;
import app.util.StringUtils;

import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;

public class FontAdapter extends BaseAdapter {

    private final FontFile[] fonts;
    private final String label;
    private final FontFile selectedFont;
    /**
     * Five dp converted to pixels once and used as the rows' side padding.
     */
    private final int padding = StringUtils.dpToPx(5.0F);
    private final boolean rightToLeft;

    public FontAdapter(String role) {
        // Any role other than english or arabic falls through to the Persian set.
        switch (role) {
            case "english":
                fonts = LatinFont.values();
                label = MyApp.appContext.getString(R.string.typeface_preference_text_latin);
                // The saved choice is read once here, so the checked row stays as it is until a
                // new adapter is built.
                selectedFont = LatinFont.fromName(AppSettings.SettingsStore.latinTypeface.getValue());
                rightToLeft = false;
                break;

            case "arabic":
                fonts = ArabicFont.values();
                label = MyApp.appContext.getString(R.string.typeface_preference_text_arabic);
                selectedFont = ArabicFont.fromName(AppSettings.SettingsStore.arabicTypeface.getValue());
                rightToLeft = true;
                break;

            case "persian":
            default:
                fonts = PersianFont.values();
                label = MyApp.appContext.getString(R.string.typeface_preference_text_persian);
                selectedFont = PersianFont.fromName(AppSettings.SettingsStore.persianTypeface.getValue());
                rightToLeft = true;
                break;
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        ViewHolder holder;
        if (convertView == null) {
            // Recycled rows reuse the ViewHolder from their tag. New rows inflate the platform
            // single-choice row, whose root is cast to CheckedTextView.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            holder = new ViewHolder((CheckedTextView) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FontFile font =  fonts[i];
        AssetManager assets = context.getAssets();
        // The typeface is read from assets on every getView call; for example, SAHEL reads
        // fonts/Sahel.ttf.
        Typeface fontTypeface = Typeface.createFromAsset(assets, "fonts/" + font.getFileName() + ".ttf");

        holder.textView.setPadding(padding, 0, padding, 0);
        holder.textView.setTypeface(fontTypeface);
        holder.textView.setText(label);
        holder.textView.setTextDirection(rightToLeft ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        holder.textView.setLayoutDirection(rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // Identity comparison is enough because the fonts are enum constants.
        holder.textView.setChecked(font == selectedFont);

        return convertView;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }


    private static class ViewHolder {
        private final CheckedTextView textView;

        public ViewHolder(CheckedTextView itemView) {
            this.textView = itemView;
        }
    }
}
