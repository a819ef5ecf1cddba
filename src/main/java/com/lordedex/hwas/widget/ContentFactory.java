/*
 * Turns lists of article, calligraphy, textbook, copybook, video and datum entities into
 * ContentItem objects that share one shape for display. Each converter reads its entity's fields,
 * picks a content type together with its matching resource type, and passes everything to
 * makeContentItem. makeContentItem fills in missing content and icon values from the other fields.
 * Every converter returns a new list in input order, which is empty for null or empty input, and
 * stores the source entity as the item's tag.
 */
package com.lordedex.hwas.widget;

import com.lordedex.hwas.entity.Article;
import com.lordedex.hwas.entity.CalligraphyModel;
import com.lordedex.hwas.entity.TrainLessonCopybook;
import com.lordedex.hwas.entity.TrainLessonDatum;
import com.lordedex.hwas.entity.TrainLessonTextbook;
import com.lordedex.hwas.entity.TrainLessonVideo;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ContentFactory {

    private static final String TAG = "ContentFactory";

    /**
     * Content types; in all converters each is passed together with the RES_TYPE of the same kind,
     * so the two values always agree.
     */
    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_IMAGE = "image";
    public static final String CONTENT_TYPE_VIDEO = "video";
    public static final String CONTENT_TYPE_DOC = "doc";

    /**
     * Marks which converter produced an item; the source entity in the item's tag has the matching
     * class.
     */
    public static final String BIZ_TYPE_ARTICLE = "Article";
    public static final String BIZ_TYPE_CALLIGRAPHY_MODEL = "CalligraphyModel";
    public static final String BIZ_TYPE_TRAIN_LESSON_TEXTBOOK = "TrainLessonTextbook";
    public static final String BIZ_TYPE_TRAIN_LESSON_COPYBOOK = "TrainLessonCopybook";
    public static final String BIZ_TYPE_TRAIN_LESSON_VIDEO = "TrainLessonVideo";
    public static final String BIZ_TYPE_TRAIN_LESSON_DATUM = "TrainLessonDatum";


    public static final String RES_TYPE_TEXT = "txt2";
    public static final String RES_TYPE_IMAGE = "img2";
    public static final String RES_TYPE_VIDEO = "video2";
    public static final String RES_TYPE_DOC = "doc2";


    /**
     * 生成Document
     */
    private static ContentItem makeContentItem(
            int bizId,
            String bizType,
            String title, String keyword,
            String description, Object tag,
            String resType, String contentType, String icon, String content, String extraContent,
            Date lastModified, long markCnt) {

        // Copies the fields unchanged, except that when lastModified is set, an empty image
        // content and an empty icon are filled from the other two media fields. The returned item
        // is new for each call.
        ContentItem item = new ContentItem();
        item.setBizId(bizId);
        item.setBizType(bizType);
        item.setTag(tag);

        item.setTitle(title);
        item.setKeyword(keyword);
        item.setDescription(description);

        item.setResType(resType);
        item.setContentType(contentType);
        item.setExtraContent(extraContent);
        // All fallbacks apply only to items with a modification date; undated items keep exactly
        // the values passed in.
        if (lastModified != null) {
            // contentType is dereferenced, so it must be non-null for dated items; every caller
            // here passes one of the constants.
            if (contentType.equals(CONTENT_TYPE_IMAGE)) {
                if (Utils.isEmpty(content)) {
                    if (!Utils.isEmpty(extraContent))
                        content = extraContent;
                    else if (!Utils.isEmpty(icon))
                        content = icon;
                }
            }
        }
        // Content is final at this point, so the icon rules below see the filled-in value.
        item.setContent(content);
        if(lastModified != null) {
            // Video icons are derived from the content path even when an icon was passed. For
            // example, clip.mp4 gives clip.png; the replace is case-sensitive and replaces every
            // occurrence.
            if (contentType.equals(CONTENT_TYPE_VIDEO)) {
                if (!Utils.isEmpty(content))
                    icon = content.replace(".mp4", ".png");
            }
            else if (contentType.equals(CONTENT_TYPE_IMAGE)) {
                // A given icon wins; otherwise the image itself, already chosen above, serves as
                // its own icon. For example, content and extra empty with icon s.png leaves both
                // content and icon as s.png.
                if (Utils.isEmpty(icon)) {
                    if (!Utils.isEmpty(content))
                        icon = content;
                    else if (!Utils.isEmpty(extraContent))
                        icon = extraContent;
                }
            }
        }

        item.setIcon(icon);

        item.setLastModified(lastModified);
        item.setMarkCnt(markCnt);
        return item;
    }

    /**
     * 转换-》文章数据
     */
    public static List<ContentItem> fromArticles(List<Article> articles) {

        // Articles carry no keyword, so an empty keyword is passed for each one.
        List<ContentItem> results = new ArrayList<>();
        if (null != articles && articles.size() > 0) {
            for (Article a : articles) {
                int id = a.getId();
                String title = a.getTitle();
                String description = a.getDescription();

                int typeId = a.getTypeId();
                String icon = a.getIcon();
                String content = a.getContent();
                String extraContent = a.getContentExtra();
                Date lastModified = a.getLastModified();
                long markCnt = a.getMarkCnt();


                // 默认按照文本处理
                String contentType = CONTENT_TYPE_TEXT;
                String resType = RES_TYPE_TEXT;
                // The empty branch keeps the text defaults for undated articles and for articles
                // with no icon, content or extra content.
                if (lastModified == null
                        || (Utils.isEmpty(icon) && Utils.isEmpty(content) && Utils.isEmpty(extraContent))) {
                }
                else {
                    // typeId 1 is an image and 2 a document regardless of the file name; 3 is
                    // decided by the file extension; any other value is text.
                    switch (typeId) {
                        case 1:
                            contentType = CONTENT_TYPE_IMAGE;
                            resType = RES_TYPE_IMAGE;
                            break;
                        case 2:
                            contentType = CONTENT_TYPE_DOC;
                            resType = RES_TYPE_DOC;
                            break;
                        case 3:
                            // The fallback order is content, then extra content, then icon. The
                            // chosen value is also what makeContentItem receives as content.
                            if (Utils.isEmpty(content) && !Utils.isEmpty(extraContent))
                                content = extraContent;
                            if (Utils.isEmpty(content) && !Utils.isEmpty(icon))
                                content = icon;
                            if (Utils.isEmpty(content)) {
                                contentType = CONTENT_TYPE_TEXT;
                                resType = RES_TYPE_TEXT;
                            } else {
                                // Lower-casing makes the extension test case-insensitive. For
                                // example, CLIP.MP4 is a video and a.PNG is an image; other
                                // extensions fall back to text.
                                String c = content.toLowerCase();
                                if (c.endsWith(".mp4")) {
                                    contentType = CONTENT_TYPE_VIDEO;
                                    resType = RES_TYPE_VIDEO;
                                } else if (c.endsWith(".jpg") || c.endsWith(".png")) {
                                    contentType = CONTENT_TYPE_IMAGE;
                                    resType = RES_TYPE_IMAGE;
                                } else {
                                    contentType = CONTENT_TYPE_TEXT;
                                    resType = RES_TYPE_TEXT;
                                }
                            }
                            break;
                        default:
                            contentType = CONTENT_TYPE_TEXT;
                            resType = RES_TYPE_TEXT;
                            break;
                    }
                }

                // The local content, which may have been replaced for typeId 3, is passed on,
                // while icon and extra content are the article's original values.
                ContentItem doc = makeContentItem(id, BIZ_TYPE_ARTICLE, title,
                        "",
                        description, a,
                        resType, contentType, icon, content, extraContent,
                        lastModified, markCnt);
                results.add(doc);
            }
        }
        return results;
    }


    /**
     * 转换-》名家临帖
     */
    public static List<ContentItem> fromCalligraphyModels(List<CalligraphyModel> calligraphyModels) {

        List<ContentItem> results = new ArrayList<>();
        if (null != calligraphyModels && calligraphyModels.size() > 0) {
            // total and index produce the position suffix in the title, counted from 1 in list
            // order.
            int total = calligraphyModels.size();
            int index = 0;
            for (CalligraphyModel a : calligraphyModels) {

                index++;

                int id = a.getId();
                String author = a.getAuthor();
                // An author equal to this placeholder is left out of the title; author must be
                // non-null because equals is called on it.
                if (author.equals("不详")) {
                    author = "";
                }

                // For example, the third of ten models with author A and title T gives "AT(3/10)",
                // with no separator between author and title.
                String title = author + a.getTitle() + "(" + index + "/" + total + ")";
                String keyword = a.getKeyword();

                String description = "";

                String contentType = CONTENT_TYPE_IMAGE;
                String resType = RES_TYPE_IMAGE;

                // Every model is an image: the icon image is the thumbnail and the original image
                // is the content, with no extra content.
                String icon = a.getIconImage();
                String content = a.getOriginalImage();
                String extraContent = "";

                Date lastModified = a.getLastModified();

                ContentItem doc = makeContentItem(id, BIZ_TYPE_CALLIGRAPHY_MODEL, title,
                        keyword,
                        description, a,
                        resType, contentType, icon, content, extraContent,
                        lastModified, 0);
                results.add(doc);
            }
        }
        return results;
    }

    /**
     * 转换-》课本
     */
    public static List<ContentItem> fromTrainTextbooks(List<TrainLessonTextbook> trainLessonTextbooks) {

        List<ContentItem> results = new ArrayList<>();
        if (null != trainLessonTextbooks && trainLessonTextbooks.size() > 0) {
            for (TrainLessonTextbook a : trainLessonTextbooks) {

                int id = a.getId();
                // The page value alone is the title, and there is no keyword.
                String title = a.getPage();

                String description = "";

                String contentType = CONTENT_TYPE_IMAGE;
                String resType = RES_TYPE_IMAGE;

                // The thumbnail comes from the entity's content, while content and extra content
                // both come from its extra content. An empty extra content therefore falls back to
                // the icon in makeContentItem when the item is dated.
                String icon = a.getContent();
                String content = a.getContentExtra();
                String extraContent = a.getContentExtra();

                Date lastModified = a.getLastModified();

                ContentItem doc = makeContentItem(id, BIZ_TYPE_TRAIN_LESSON_TEXTBOOK, title,
                        "",
                        description, a,
                        resType, contentType, icon, content, extraContent,
                        lastModified, 0);
                results.add(doc);
            }
        }
        return results;
    }

    /**
     * 转换-》字帖
     */
    public static List<ContentItem> fromTrainCopybooks(List<TrainLessonCopybook> trainLessonCopybooks) {

        List<ContentItem> results = new ArrayList<>();
        if (null != trainLessonCopybooks && trainLessonCopybooks.size() > 0) {
            for (TrainLessonCopybook a : trainLessonCopybooks) {

                int id = a.getId();
                // The title joins page and character with a space, and the character alone is also
                // the keyword.
                String title = a.getPage() + " " + a.getCharactor();

                String description = "";

                String contentType = CONTENT_TYPE_IMAGE;
                String resType = RES_TYPE_IMAGE;

                // The small, medium and extra-large character images fill icon, content and extra
                // content respectively; every copybook entry is an image.
                String icon = a.getSmallChar();
                String content = a.getMediumChar();
                String extraContent = a.getExtraLargeChar();

                Date lastModified = a.getLastModified();

                ContentItem doc = makeContentItem(id, BIZ_TYPE_TRAIN_LESSON_COPYBOOK, title,
                        a.getCharactor(),
                        description, a,
                        resType, contentType, icon, content, extraContent,
                        lastModified, 0);
                results.add(doc);
            }
        }
        return results;
    }

    /**
     * 转换-》视频
     */
    public static List<ContentItem> fromTrainVideos(List<TrainLessonVideo> trainLessonVideos) {

        List<ContentItem> results = new ArrayList<>();
        if (null != trainLessonVideos && trainLessonVideos.size() > 0) {
            for (TrainLessonVideo a : trainLessonVideos) {

                int id = a.getId();
                String title = a.getFrame() + " " + a.getCharactor();

                String keyword = a.getCharactor();
                String description = "";

                String contentType = CONTENT_TYPE_TEXT;
                String resType = RES_TYPE_TEXT;

                // Videos bring no icon of their own; makeContentItem derives one from the content
                // for videos and images when the item is dated.
                String icon = "";
                String extraContent = "";

                String content = a.getContent();
                Date lastModified = a.getLastModified();

                // 默认按照文本处理
                if (lastModified == null
                        || (Utils.isEmpty(content))) {
                }
                else {
                    // Type comes only from the extension, case-insensitively: .mp4 is video, .jpg
                    // or .png image, anything else text. Undated items or items without content
                    // stay text.
                    String c = content.toLowerCase();
                    if (c.endsWith(".mp4")) {
                        contentType = CONTENT_TYPE_VIDEO;
                        resType = RES_TYPE_VIDEO;
                    } else if (c.endsWith(".jpg") || c.endsWith(".png")) {
                        contentType = CONTENT_TYPE_IMAGE;
                        resType = RES_TYPE_IMAGE;
                    } else {
                        contentType = CONTENT_TYPE_TEXT;
                        resType = RES_TYPE_TEXT;
                    }
                }

                ContentItem doc = makeContentItem(id, BIZ_TYPE_TRAIN_LESSON_VIDEO, title,
                        keyword,
                        description, a,
                        resType, contentType, icon, content, extraContent,
                        lastModified, 0);
                results.add(doc);
            }
        }
        return results;
    }


    /**
     * 转换-》训练营资料
     */
    public static List<ContentItem> fromTrainDatums(List<TrainLessonDatum> trainLessonDatums) {

        List<ContentItem> results = new ArrayList<>();
        if (null != trainLessonDatums && trainLessonDatums.size() > 0) {
            for (TrainLessonDatum a : trainLessonDatums) {

                int id = a.getId();
                String title = a.getName() + " " + a.getTypeName();

                String description = "";

                // Unlike the other converters, datums default to document. The values below
                // replace that only for missing data or a recognised media file.
                String contentType = CONTENT_TYPE_DOC;
                String resType = RES_TYPE_DOC;

                String icon = "";
                String extraContent = "";

                int typeId = a.getTypeId();
                String content = a.getContent();
                Date lastModified = a.getLastModified();

                // 没有内容时按照文本处理
                if (lastModified == null
                        || (Utils.isEmpty(content))) {
                    // An undated datum or one without content is shown as text.
                    contentType = CONTENT_TYPE_TEXT;
                    resType = RES_TYPE_TEXT;
                }
                else {
                    String c = content.toLowerCase();
                    // typeId 1 becomes an image only for .jpg or .png content and otherwise stays
                    // a document.
                    if (typeId == 1) {
                        if (c.endsWith(".jpg") || c.endsWith(".png")) {
                            contentType = CONTENT_TYPE_IMAGE;
                            resType = RES_TYPE_IMAGE;
                        }
                    }
                    else if (typeId == 3) {
                        // typeId 3 checks video before image; any other extension, and any typeId
                        // other than 1 or 3, stays a document.
                        if (c.endsWith(".mp4")) {
                            contentType = CONTENT_TYPE_VIDEO;
                            resType = RES_TYPE_VIDEO;
                        } else if (c.endsWith(".jpg") || c.endsWith(".png")) {
                            contentType = CONTENT_TYPE_IMAGE;
                            resType = RES_TYPE_IMAGE;
                        }
                    }

                }

                // Title joins name and type name with a space; no keyword, icon or extra content
                // is set.
                ContentItem doc = makeContentItem(id, BIZ_TYPE_TRAIN_LESSON_DATUM, title,
                        "",
                        description, a,
                        resType, contentType, icon, content, extraContent,
                        lastModified, 0);
                results.add(doc);
            }
        }
        return results;
    }
}
