/*
 * Stand-in for the host's PDF renderer. Robolectric's Android has no working
 * android.graphics.pdf.PdfRenderer (its native part is missing), so under Robolectric
 * this shadow hands the document to Apache PDFBox. Only the members the app calls.
 * Registered in src/test/resources/robolectric.properties.
 */
package dev.renronex.redm.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Reads the whole descriptor into one PDFBox document, which each page's shadow borrows from its
 * renderer's shadow.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realObject;
    private ParcelFileDescriptor input;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Opening a page while another stays open is allowed here, unlike Android, which throws
        // IllegalStateException.
        if (index < 0 || index >= getPageCount()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
        input.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            document = ((ShadowPdfRenderer) Shadow.extract(renderer)).document;
            this.index = index;
        }

        private PDRectangle box() {
            return document.getPage(index).getCropBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box().getHeight();
        }

        /** Draws the page over the bitmap, scaled to fill it (the app passes no clip and no matrix). */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // Clip, matrix and mode go unused and the bitmap config is unchecked, unlike Android,
            // which applies them and throws on an unsupported mode or non-ARGB_8888 bitmap.
            int w = destination.getWidth(), h = destination.getHeight();
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D graphics = image.createGraphics();
            graphics.scale(w / box().getWidth(), h / box().getHeight());
            new PDFRenderer(document).renderPageToGraphics(index, graphics);
            graphics.dispose();
            image.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
