/*
 * Maps a file extension to a drawable id. The compare is exact, so the extension must be lower
 * case and have no dot; "JPG", for example, falls to the default icon.
 */
package app.core;

/**
 * The file-type icon for a file extension.
 */
public class FileIcons {

    public static int getIconResId(String extension) {
        // A null extension throws NullPointerException, as any switch on a String does.
        switch (extension) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp":
                return DrawableIds.icon_file_image;
            case "mp4": case "flv": case "mov": case "3gp": case "mkv": case "webm":
                return DrawableIds.icon_file_video;
            case "txt": case "pdf": case "doc": case "docx": case "xls": case "xlsx": case "ppt": case "pptx":
                return DrawableIds.icon_file_document;
            default:
                return DrawableIds.icon_file_default;
        }
    }
}
