/*
 * Turns one guide's ConfigNode into display data and a rendered body. Construction picks the child
 * node for the default locale's language, falling back to en, and copies its title, summary, icon
 * and image names and body text. renderInto then works through three passes: tagged sections are
 * kept or dropped according to the enabled tags, and the rest is split at inline image markers
 * into alternating text and image views appended to the layout. Finally every TextView in the
 * layout gets span formatting and the H5 size.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.utils.SpanUtils;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.ResourceIds.ColorResources;
import com.tortenor.db_subwoofers.core.ResourceIds.DimenResources;
import com.tortenor.db_subwoofers.core.ResourceIds.StringResources;
import com.tortenor.metadata.ConfigNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import timber.log.Timber;

/**
 * View model for initialising guides from metadata file including images, views etc.
 */

public final class GuideViewModel extends ObservableViewModel {
    private final AnalyticsManager eventDispatcher;
    private final RoomEqMetadata settings;
    private final String metadataIdentifier;
    private final ResourceHelper resourceHelper;
    private final Context context;
    private String summary;
    private String title;
    private String iconPath;
    private String imagePath;
    /**
     * Body markup; renderInto replaces it with the filtered text, so tagged sections are gone
     * after the first render.
     */
    private String text2;

    /**
     * Localized content must load before setText, since the title comes from it.
     */
    public GuideViewModel(final ConfigNode node, final Context context, final RoomEqMetadata settings,
            final AnalyticsManager analyticsManager) {
        super(context.getString(StringResources.BTN_02));

        loadLocalizedContent(node);

        setText(title);

        this.settings = settings;
        this.metadataIdentifier = node.getName();
        // Built from the caller's context resources, while the stored context below is the
        // application context, used for the package name and strings.
        this.resourceHelper = new ResourceHelper(context.getResources());
        this.context = context.getApplicationContext();
        this.eventDispatcher = analyticsManager;
    }

    /**
     * Adds one TextView for text2 from start up to end, with 32dp side and bottom padding and none
     * on top; start equal to end still adds an empty view.
     */
    private void addTextSection(int start, int end, LinearLayout view) {
        final int padding = (int) ResourceHelper
                .dpToPx(view.getContext(), 32.0F);
        TextView section = new TextView(view.getContext());
        section.setLayoutParams(
                new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        section.setPadding(padding, 0, padding, padding);
        section.setText(text2.substring(start, end));
        section.setTextColor(
                android.support.v4.content.ContextCompat.getColor(view.getContext(),
                        ColorResources.C5));
        ViewUtils.setTextFont(section, "Helvetica");
        view.addView(section);
    }

    private void loadLocalizedContent(final ConfigNode node) {
        // Find out where the text is.
        final String currentLanguage = Locale.getDefault().getLanguage();
        ConfigNode localizedNode = node.findChildByName(currentLanguage);

        // Falls back to the en child; if neither exists, localizedNode stays null and the
        // attribute reads below throw, so every guide node needs one of them.
        if (localizedNode == null) {
            localizedNode = node.findChildByName("en");
        }

        title = localizedNode.getAttribute("title");
        summary = localizedNode.getAttribute("summary");
        iconPath = localizedNode.getAttribute("icon");
        imagePath = localizedNode.getAttribute("image");
        text2 = localizedNode.getAttribute("text");
    }

    /**
     * Events are skipped when the node has no name.
     */
    private void postGuideEvent(final AnalyticsEvent.EventAction action) {
        if (metadataIdentifier == null) {
            return;
        }
        eventDispatcher.logEvent(new AnalyticsEvent(AnalyticsEvent.EventComponent.GUIDES, action,
                new EventParameter<>(EventParameter.ParameterName.METADATA_IDENTIFIER,
                        metadataIdentifier)));
    }

    private void addImageSection(final String imageSrc, final LinearLayout view) {
        final int padding = (int) ResourceHelper
                .dpToPx(view.getContext(), 32.0F);
        // Looks the drawable up by resource name in the app's own package.
        final Drawable image = resourceHelper
                .getDrawableByName(imageSrc, context.getPackageName());

        final ImageView section = new ImageView(view.getContext());
        section.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        section.setLayoutParams(layoutParams);
        section.setPadding(padding, 0, padding, padding);
        section.setImageDrawable(image);
        section.setAdjustViewBounds(true);
        view.addView(section);
    }

    private void filterTaggedContent(final List<String> enabledTags) {
        final StringBuilder inputBuffer = new StringBuilder(text2);

        // Matches an opening [t:name] tag (group 1, with the name in group 2), at least one
        // character of content including newlines, and the nearest [/t]; the lazy quantifier stops
        // at the first closing tag.
        final Pattern pattern =
                Pattern.compile("(\\[t:(\\w+?)\\])(.|\n)+?(\\[/t\\])");
        Matcher matcher = pattern.matcher(inputBuffer);

        // Each pass restarts from the buffer's beginning after an edit; kept content no longer
        // carries its tags, so it is not matched again, and the loop ends once no tagged section
        // remains.
        while (matcher.find()) {
            // We found a tagged section.
            Timber.d(
                    "Parsing Tagged Content. Found: %s starting at index: %d ending at index: %d",
                    matcher.group(), matcher.start(), matcher.end());

            final String tag = matcher.group(2);

            // If the tag is enabled, the closing [/t] (4 characters) is deleted before the opening
            // tag, since its offsets lie after the opening tag and would shift if that went first.
            // Example: a[t:roomeq]b[/t]c becomes abc with roomeq enabled and ac without.
            if (enabledTags.contains(tag)) {
                // This is a set enabled tag so we should keep the content.
                // Remove the closing tag first.
                inputBuffer.delete(matcher.end() - 4, matcher.end());
                // Remove the opening tag second
                inputBuffer.delete(matcher.start(), matcher.start() + matcher.group(1).length());
            } else {
                // This isn't enabled so remove all tagged content.
                inputBuffer.delete(matcher.start(), matcher.end());
            }

            // After we make an edit, we have to reset the matcher on the new string.
            matcher = pattern.matcher(inputBuffer);
        }

        // Store the filtered text.
        text2 = inputBuffer.toString();
    }

    private void addInlineContent(final LinearLayout view) {
        // Render the images defined in the text.
        final Pattern pattern = Pattern.compile("\\[i:(.+?)\\]");
        // Markers look like [i:name], with the drawable name captured in group 1.
        final Matcher matcher = pattern.matcher(text2);

        int textSectionStartIndex = 0;
        int matchEndIndex;

        // Each marker emits the text before it and then its image; for x[i:pic]y the views are
        // text x, image pic, then the trailing text y added after the loop. Adjacent markers, or a
        // marker at the very start, produce empty text views.
        while (matcher.find()) {
            matchEndIndex = matcher.end();
            // We found an image, lets insert it.
            Timber.d(
                    "Parsing Inline Images. Found: %s starting at index: %d ending at index: %d",
                    matcher.group(), matcher.start(), matchEndIndex);

            // We need to build up an array of views which correspond to the text.
            // So we add a text section then the image, with the correct positions, repeat.

            // Then render the text section.
            addTextSection(textSectionStartIndex, matcher.start(), view);

            // Then the matching image.
            addImageSection(matcher.group(1), view);

            textSectionStartIndex = matchEndIndex;

        }

        // Grab the trailing text.
        addTextSection(textSectionStartIndex, text2.length(), view);
    }


    /**
     * Only roomeq can be enabled, and only once the room EQ settings are loaded; with no tags
     * enabled, every tagged section is dropped.
     */
    private List<String> getEnabledTags() {
        final ArrayList<String> tags = new ArrayList<>();
        if (settings.isLoaded()) {
            tags.add("roomeq");
        }
        return tags;
    }

    public String getTitle2() {
        return title;
    }

    /**
     * iterate around the text markup adding the required views to populate the guide text content.
     */
    public void renderInto(final LinearLayout view) {

        // Tags are resolved before image markers are split out; otherwise the tag text would
        // appear in the views.
        filterTaggedContent(getEnabledTags());

        addInlineContent(view);

        // Dimensions are read from the layout's own resources; getDimension yields pixels, which
        // is why the H5 size is set with COMPLEX_UNIT_PX.
        final Resources resources = view.getResources();
        // Formats every TextView child of the layout, including any that were there before this
        // call, not only the sections just added.
        for (int i = 0; i < view.getChildCount(); i++) {
            final View t = view.getChildAt(i);
            if (t instanceof TextView) {
                final TextView text =
                        (TextView) t;

                final SpannableStringBuilder spannableText =
                        new SpannableStringBuilder(text.getText());
                SpanUtils.boldAsterisks(spannableText);
                SpanUtils.sizeHashHeadings(spannableText,
                        (int) resources.getDimension(
                                DimenResources.GuideBodyTextSubHeadingTextSize));

                text.setText(spannableText);
                // Apply the H5 text size.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DimenResources.H5));
            }
        }
    }

    public String getSummary() {
        return summary;
    }


    public String getMetadataIdentifier() {
        return metadataIdentifier;
    }

    public String getContentDescription() {
        // Appends a localized suffix to the title, separated by one space.
        return title + " " + context.getString(StringResources.cd_guides_cell_title);
    }

    @SuppressWarnings("ConstantConditions")
    public Drawable getIconDrawable() {

        // Resolved by name in the app's package on each call rather than cached.
        return resourceHelper.getDrawableByName(iconPath, context.getPackageName());
    }

    @SuppressWarnings("ConstantConditions")
    public Drawable getImageDrawable() {
        return resourceHelper.getDrawableByName(imagePath, context.getPackageName());
    }

    public void markEntered() {
        postGuideEvent(AnalyticsEvent.EventAction.GUIDE_ENTERED);
    }

    public void markRead() {
        postGuideEvent(AnalyticsEvent.EventAction.GUIDE_READ);
    }

}
