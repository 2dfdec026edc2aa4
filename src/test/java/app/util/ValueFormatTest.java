/*
 * Unit tests for two value helpers: a Gson Double adapter that reads empty and "null" text as
 * zero, and a byte-size formatter.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class ValueFormatTest {
    static class Price {
        Double price;
    }

    @Test
    public void emptyAndNullTextReadAsZero() {
        // The adapter is registered only for the boxed Double class, which is the declared type of
        // Price.price.
        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleTypeAdapter()).create();
        // The price arrives as JSON text, not a number. A delta of 0 requires an exact match.
        assertEquals(0.0, gson.fromJson("{\"price\":\"\"}", Price.class).price, 0);
        assertEquals(0.0, gson.fromJson("{\"price\":\"null\"}", Price.class).price, 0);
        assertEquals(12.5, gson.fromJson("{\"price\":\"12.5\"}", Price.class).price, 0);
    }

    @Test
    public void fileSizesUseTheLargestWholeUnit() {
        // Zero bytes prints as "0B" with no decimals, while other sizes always get two decimals.
        assertEquals("0B", FileSizeUtils.formatSize(0));
        assertEquals("500.00B", FileSizeUtils.formatSize(500));
        // 1536 / 1024 = 1.5, which prints as "1.50KB".
        assertEquals("1.50KB", FileSizeUtils.formatSize(1536));
        assertEquals("2.00MB", FileSizeUtils.formatSize(2L * 1024 * 1024));
        assertEquals("3.00GB", FileSizeUtils.formatSize(3L * 1024 * 1024 * 1024));
    }
}
