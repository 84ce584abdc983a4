/*
 * Stand-in for iText's com.itextpdf.text.pdf.PdfContentByte (iText is AGPL and is not used here):
 * draws imported pages through OpenPDF's PdfContentByte.
 */
package com.itextpdf.text.pdf;

public class PdfContentByte {

    private final com.lowagie.text.pdf.PdfContentByte contentByte;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte contentByte) {
        this.contentByte = contentByte;
    }

    public void addTemplate(PdfImportedPage page, float x, float y) {
        contentByte.addTemplate(page.page, x, y);
    }
}
