/*
 * Turns a path typed by the user into an absolute, normalized one.
 */
package t3.utils.files.paths;

import java.nio.file.Path;

/**
 * File paths as the user types them.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The absolute, normalized path, a leading "~" standing for the user's home.
     */
    public static Path resolveFilePath(Path path) {
        // startsWith compares whole name elements, so only a first element that is exactly "~"
        // matches, and "~x/y" is left as typed.
        if (path.startsWith("~")) {
            Path home = Path.of(System.getProperty("user.home"));
            path = path.getNameCount() > 1 ? home.resolve(path.subpath(1, path.getNameCount())) : home;
        }
        return path.toAbsolutePath().normalize();
    }
}
