package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {

    /**
     * 将指定byte数转化byte,kb,mb,gb,并返回double类型
     *
     * @param size 字节大小,
     * @param type 单位
     **/
    public static double convertSize(long size, int type) {
        // A type outside 1–4 returns 0. The value is rounded to two decimals by formatting and
        // reparsing: 1536 bytes as type 2 gives 1.5.
        // The format writes a dot in every locale, as Double.valueOf reads only a dot.
        double gsize = 0;
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        switch (type) {
            case 1://Byte
                gsize = Double.valueOf(df.format((double) size));
                break;
            case 2://KB
                gsize = Double.valueOf(df.format(size / 1024d));
                break;
            case 3://M
                gsize = Double.valueOf(df.format(size / 1024d / 1024d));
                break;
            case 4://G
                gsize = Double.valueOf(df.format(size / 1024d / 1024d / 1024d));
                break;
        }
        return gsize;
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long l) {
        String sizeStr = "";
        double size = 0;

        DecimalFormat df = new DecimalFormat("#.00");
        if (l == 0) {
            // Each unit starts at 1, so "#.00" never gives a leading-dot value: 1536 gives
            // "1.50KB", and 500 gives "500.00B".
            return "0B";
        } else if (l < 1024) {
            sizeStr = df.format((double) l) + "B";
        } else if (l < 1024 * 1024) {// [1K,1M)
            size = ((double) l) / 1024;
            sizeStr = df.format(size) + "KB";
        } else if (l < 1024 * 1024 * 1024) {// [1M,1G)
            size = ((double) l) / (1024 * 1024);
            sizeStr = df.format(size) + "MB";
        } else {// [1G,...)
            size = ((double) l) / (1024 * 1024 * 1024);
            sizeStr = df.format(size) + "GB";
        }
        return sizeStr;
    }

    public static String formatSizeInteger(long l) {
        String sizeStr = "";
        double size = 0;

        // "#" rounds half-even with no decimals: 1536 bytes gives "2KB", and 2560 also gives
        // "2KB".
        DecimalFormat df = new DecimalFormat("#");
        if (l == 0) {
            return "0B";
        } else if (l < 1024) {
            sizeStr = df.format((double) l) + "B";
        } else if (l < 1024 * 1024) {// [1K,1M)
            size = ((double) l) / 1024;
            sizeStr = df.format(size) + "KB";
        } else if (l < 1024 * 1024 * 1024) {// [1M,1G)
            size = ((double) l) / (1024 * 1024);
            sizeStr = df.format(size) + "MB";
        } else {// [1G,...)
            size = ((double) l) / (1024 * 1024 * 1024);
            sizeStr = df.format(size) + "GB";
        }
        return sizeStr;
    }

    /**
     * 获取文件大小
     *
     * @param file 文件
     * @param type 1 byte，2 KB，3 M，4 G
     **/
    public static double getFileSize(File file, int type) {
        if (file == null) {
            return 0;
        }
        // Any failure is swallowed and leaves size at 0, so an error reads as an empty file.
        long size = 0;
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logDebug("获取文件大小失败!");
        }
        return convertSize(size, type);
    }

    /**
     * 取得文件的大小
     */
    public static long getFileLength(File f) throws Exception {
        long size = 0;
        // A missing file counts as 0; otherwise the size comes from the opened stream's
        // channel, whose size() also counts past 2 GB.
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                size = fis.getChannel().size();
            }
        }
        return size;
    }

    /**
     * 递归获取文件夹中所有文件的大小
     */
    public static long getDirectorySize(File dir) throws Exception {
        long dirSize = 0;
        // Recurses into subdirectories and sums file lengths; directories themselves add nothing.
        // A directory that cannot be listed (listFiles gives null) adds nothing either.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                dirSize += getDirectorySize(files[i]);
            } else {
                dirSize += getFileLength(files[i]);
            }
        }
        return dirSize;
    }

}
