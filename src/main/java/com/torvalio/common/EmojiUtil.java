/*
 * Turns tags such as "<ld001>" in chat text into inline emoji images. Two parallel arrays pair
 * each tag with a drawable, and the static block builds the shared Emoji list and the
 * tag-to-drawable map from them when the class loads. getEmojiText and handlerEmojiText find tags
 * with REGEX and look each match up in that list. They then lay an ImageSpan, sized by
 * decodeSampledDrawableFromResource, over the tag text and either return the text or set it on a
 * TextView. getExpressionString instead resolves each match of a caller's regex to a drawable by
 * its resource name.
 */
package com.torvalio.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.emoji.Emoji;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
    /**
     * Matches "<", one or more "ld", exactly three digits and ">"; a match such as "<ldld001>"
     * fits the pattern but equals no list entry, so it stays plain text.
     */
    public static final String REGEX = "\\<(ld)+(\\d{3})\\>";
    /**
     * Maps tag text to drawable id for every entry of the two arrays below, filled by the static
     * block at class load.
     */
    public final static HashMap<String, Integer> sLdEmojiHashMap = new HashMap<>();
    /**
     * Index i here pairs with index i of EmojiTextArray; generateEmojis and the static block read
     * both arrays up to the length of this one, so the text array must be at least as long.
     */
    public final static int[] EmojiResArray = {R.drawable.ld001, R.drawable.ld002, R.drawable.ld003, R.drawable.ld004, R.drawable.ld005, R.drawable.ld006, R.drawable.ld007, R.drawable.ld008, R.drawable.ld009, R.drawable.ld010, R.drawable.ld011, R.drawable.ld012, R.drawable.ld013, R.drawable.ld014, R.drawable.ld015, R.drawable.ld016, R.drawable.ld017, R.drawable.ld018, R.drawable.ld019, R.drawable.ld020, R.drawable.ld021, R.drawable.ld022, R.drawable.ld023, R.drawable.ld024, R.drawable.ld025, R.drawable.ld026, R.drawable.ld027, R.drawable.ld028, R.drawable.ld029, R.drawable.ld030, R.drawable.ld031, R.drawable.ld032, R.drawable.ld033, R.drawable.ld034, R.drawable.ld035, R.drawable.ld036, R.drawable.ld037, R.drawable.ld038, R.drawable.ld039, R.drawable.ld040, R.drawable.ld041, R.drawable.ld042, R.drawable.ld043, R.drawable.ld044, R.drawable.ld045, R.drawable.ld046, R.drawable.ld047, R.drawable.ld048, R.drawable.ld049, R.drawable.ld050, R.drawable.ld051, R.drawable.ld052, R.drawable.ld053, R.drawable.ld054, R.drawable.ld055, R.drawable.ld056, R.drawable.ld057, R.drawable.ld058, R.drawable.ld059, R.drawable.ld060, R.drawable.ld061, R.drawable.ld062, R.drawable.ld063, R.drawable.ld064, R.drawable.ld065, R.drawable.ld066, R.drawable.ld067, R.drawable.ld068, R.drawable.ld069, R.drawable.ld070, R.drawable.ld071, R.drawable.ld072, R.drawable.ld073, R.drawable.ld074, R.drawable.ld075, R.drawable.ld076, R.drawable.ld077, R.drawable.ld078, R.drawable.ld079, R.drawable.ld080, R.drawable.ld081, R.drawable.ld082, R.drawable.ld083, R.drawable.ld084, R.drawable.ld085, R.drawable.ld086, R.drawable.ld087, R.drawable.ld088, R.drawable.ld089, R.drawable.ld090, R.drawable.ld091, R.drawable.ld092, R.drawable.ld093, R.drawable.ld094, R.drawable.ld095, R.drawable.ld096, R.drawable.ld097, R.drawable.ld098, R.drawable.ld099, R.drawable.ld100, R.drawable.ld101, R.drawable.ld102, R.drawable.ld103, R.drawable.ld104, R.drawable.ld105};
    /**
     * Tag strings in the form REGEX matches, e.g. index 0 "<ld001>" goes with R.drawable.ld001.
     */
    public final static String[] EmojiTextArray = {"<ld001>", "<ld002>", "<ld003>", "<ld004>", "<ld005>", "<ld006>", "<ld007>", "<ld008>", "<ld009>", "<ld010>", "<ld011>", "<ld012>", "<ld013>", "<ld014>", "<ld015>", "<ld016>", "<ld017>", "<ld018>", "<ld019>", "<ld020>", "<ld021>", "<ld022>", "<ld023>", "<ld024>", "<ld025>", "<ld026>", "<ld027>", "<ld028>", "<ld029>", "<ld030>", "<ld031>", "<ld032>", "<ld033>", "<ld034>", "<ld035>", "<ld036>", "<ld037>", "<ld038>", "<ld039>", "<ld040>", "<ld041>", "<ld042>", "<ld043>", "<ld044>", "<ld045>", "<ld046>", "<ld047>", "<ld048>", "<ld049>", "<ld050>", "<ld051>", "<ld052>", "<ld053>", "<ld054>", "<ld055>", "<ld056>", "<ld057>", "<ld058>", "<ld059>", "<ld060>", "<ld061>", "<ld062>", "<ld063>", "<ld064>", "<ld065>", "<ld066>", "<ld067>", "<ld068>", "<ld069>", "<ld070>", "<ld071>", "<ld072>", "<ld073>", "<ld074>", "<ld075>", "<ld076>", "<ld077>", "<ld078>", "<ld079>", "<ld080>", "<ld081>", "<ld082>", "<ld083>", "<ld084>", "<ld085>", "<ld086>", "<ld087>", "<ld088>", "<ld089>", "<ld090>", "<ld091>", "<ld092>", "<ld093>", "<ld094>", "<ld095>", "<ld096>", "<ld097>", "<ld098>", "<ld099>", "<ld100>", "<ld101>", "<ld102>", "<ld103>", "<ld104>", "<ld105>"};
    /**
     * Shared list built by the static block; getEmojiText and handlerEmojiText iterate it
     * directly, without the null check in getEmojiList.
     */
    private static ArrayList<Emoji> emojiList;

    /**
     * The static block already sets the list, so this normally returns that same shared instance;
     * changes a caller makes to it show up in every later lookup.
     */
    public static ArrayList<Emoji> getEmojiList() {
        if (emojiList == null) emojiList = generateEmojis();
        return emojiList;
    }

    /**
     * Builds one Emoji per array index, holding the drawable id as image and the tag as content,
     * in array order, so lookups meet "<ld001>" first.
     */
    private static ArrayList<Emoji> generateEmojis() {
        ArrayList<Emoji> emojiList = new ArrayList<>();
        for (int i = 0; i < EmojiResArray.length; i++) {
            Emoji emoji = new Emoji();
            emoji.setImageUri(EmojiResArray[i]);
            emoji.setContent(EmojiTextArray[i]);
            emojiList.add(emoji);
        }
        return emojiList;
    }

    /**
     * Decodes the full bitmap on each call, with no caching or sampling, and bounds it to a square
     * of the pl_emoji dimension so the image sits at text size; a non-positive dimension gives 0x0
     * bounds.
     */
    public static Drawable decodeSampledDrawableFromResource(Resources res, int imageUri) {
        Drawable drawable = null;
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(res, imageUri);
            drawable = new BitmapDrawable(res, mBitmap);
            int barHeight = res.getDimensionPixelSize(R.dimen.pl_emoji);
            drawable.setBounds(0, 0, barHeight > 0 ? barHeight : 0, barHeight > 0 ? barHeight : 0);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Returns content with an ImageSpan over each known tag; e.g. in "hi<ld002>" the match spans 2
     * to 9 and gets the ld002 image. Unknown tags, and tags whose drawable fails to decode, stay
     * as text.
     */
    public static SpannableStringBuilder getEmojiText(String content, Context context) throws IOException {
        int start, end;
        String group;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        Matcher matcher = Pattern.compile(REGEX).matcher(content);
        while (matcher.find()) {
            Drawable drawable;
            ImageSpan imageSpan;
            // Linear search of all entries for each match; break stops at the first entry with
            // equal content.
            Iterator<Emoji> iterator = emojiList.iterator();
            group = matcher.group();
            while (iterator.hasNext()) {
                Emoji emoji = iterator.next();
                if (group.equals(emoji.getContent())) {
                    start = matcher.start();
                    end = matcher.end();
                    drawable = decodeSampledDrawableFromResource(context.getResources(), emoji.getImageUri());
                    if (drawable != null) {
                        imageSpan = new ImageSpan(drawable);
                        // Exclusive-exclusive, so text typed at either edge of the tag is not
                        // drawn under the image.
                        spannableStringBuilder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Each match of regex (e.g. "emoji_12") is covered by the drawable of that name; text without a
     * drawable of its name stays as it is.
     */
    public static SpannableString getExpressionString(Context context, String content, String regex) {
        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = Pattern.compile(regex).matcher(content);
        while (matcher.find()) {
            // getIdentifier returns 0 when no drawable has the matched name, which the check below
            // relies on.
            int resId = context.getResources().getIdentifier(matcher.group(), "drawable", context.getPackageName());
            if (resId != 0) {
                // This ImageSpan uses the drawable's own size, unlike the pl_emoji square used by
                // the other two methods.
                spannableString.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Same tag search and span setup as getEmojiText, but the result goes straight into the given
     * TextView instead of being returned.
     */
    public static void handlerEmojiText(TextView text, String content, Context context) throws IOException {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        Matcher matcher = Pattern.compile(REGEX).matcher(content);
        while (matcher.find()) {
            Drawable drawable;
            ImageSpan imageSpan;
            Iterator<Emoji> iterator = emojiList.iterator();
            String group = matcher.group();
            while (iterator.hasNext()) {
                Emoji emoji = iterator.next();
                if (group.equals(emoji.getContent())) {
                    int start = matcher.start();
                    int end = matcher.end();

                    drawable = decodeSampledDrawableFromResource(context.getResources(), emoji.getImageUri());

                    if (drawable != null) {
                        imageSpan = new ImageSpan(drawable);
                        spannableStringBuilder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
        text.setText(spannableStringBuilder);
    }

    static {
        // Runs once at class load, before any static method, so emojiList is non-null for the
        // methods that iterate it.
        emojiList = generateEmojis();
        for (int i = 0; i < EmojiResArray.length; i++) {
            sLdEmojiHashMap.put(EmojiTextArray[i], EmojiResArray[i]);
        }
    }

}
