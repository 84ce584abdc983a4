/*
 * Stand-in for iText's com.itextpdf.text.pdf.PdfWriter (iText is AGPL and is not used here): the
 * members ProcessJobRequest calls, handed on to OpenPDF's PdfWriter.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter writer;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream outputStream) {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, outputStream));
    }

    public PdfContentByte getDirectContent() {
        return new PdfContentByte(writer.getDirectContent());
    }

    public PdfImportedPage getImportedPage(PdfReader reader, int pageNumber) {
        return new PdfImportedPage(writer.getImportedPage(reader, pageNumber));
    }

    public boolean isCloseStream() {
        return writer.isCloseStream();
    }

    public void close() {
        writer.close();
    }
}
