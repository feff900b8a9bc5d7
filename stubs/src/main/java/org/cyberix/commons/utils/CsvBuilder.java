package org.cyberix.commons.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: builds a delimited text file row by row.
 */
public class CsvBuilder {

    private final String separator;

    private final String lineSeparator;

    private final StringBuilder text = new StringBuilder();

    private final List<String> row = new ArrayList<>();

    public CsvBuilder(String separator, boolean useQuotes) {
        this(separator, useQuotes, "\n");
    }

    public CsvBuilder(String separator, boolean useQuotes, String lineSeparator) {
        this.separator = separator;
        this.lineSeparator = lineSeparator;
    }

    /** Adds a value to the current row; null is written as an empty value. */
    public CsvBuilder appendValue(String value) {
        row.add(value == null ? "" : value);
        return this;
    }

    /** Ends the current row. */
    public void startNewLine() {
        text.append(String.join(separator, row)).append(lineSeparator);
        row.clear();
    }

    /** Writes the rows, and the current one if it holds values, making the folders it needs. */
    public void toFile(String absolutePath) {
        if (!row.isEmpty()) {
            startNewLine();
        }
        try {
            Path path = Path.of(absolutePath);
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.writeString(path, text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
