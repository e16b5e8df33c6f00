// Stand-in for LoiLo's PdfRendererCompat (no registry serves it): the same calls, handed on to
// the platform's android.graphics.pdf.PdfRenderer.
package tv.loilo.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class PdfRendererCompat {

    private final PdfRenderer renderer;

    public PdfRendererCompat(ParcelFileDescriptor fd) throws IOException {
        renderer = new PdfRenderer(fd);
    }

    public int getPageCount() {
        return renderer.getPageCount();
    }

    public Page openPage(int index) {
        return new Page(renderer.openPage(index));
    }

    public void close() {
        renderer.close();
    }

    public static class Page {

        private final PdfRenderer.Page page;

        Page(PdfRenderer.Page page) {
            this.page = page;
        }

        public int getWidth() {
            return page.getWidth();
        }

        public int getHeight() {
            return page.getHeight();
        }

        public void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            page.render(destination, destClip, transform, renderMode);
        }

        public void close() {
            page.close();
        }
    }
}
