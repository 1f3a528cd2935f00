// Stand-in for the PDF view of android-pdf-viewer (com.github.barteksc.pdfviewer, served as
// com.github.mhiew:android-pdf-viewer, which renders through pdfium's native library that can't
// run under Robolectric), written from this project's callers: keeps the file it is given and
// counts its pages; it draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private File file;
    private int pageCount;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The file last loaded, or null. */
    public File getFile() {
        return file;
    }

    /** Pages of the file last loaded: its "/Type /Page" objects; 0 when it can't be read. */
    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File source;

        Configurator(File source) {
            this.source = source;
        }

        public void load() {
            file = source;
            pageCount = 0;
            try {
                String text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1);
                Matcher m = PAGE.matcher(text);
                while (m.find()) pageCount++;
            } catch (IOException e) {
                pageCount = 0;
            }
            invalidate();
        }
    }
}
