/*
 * Stand-in for iText's com.itextpdf.text.pdf.PdfImportedPage (iText is AGPL and is not used here):
 * wraps OpenPDF's imported page, whose constructor OpenPDF keeps to itself.
 */
package com.itextpdf.text.pdf;

public class PdfImportedPage {

    final com.lowagie.text.pdf.PdfImportedPage page;

    PdfImportedPage(com.lowagie.text.pdf.PdfImportedPage page) {
        this.page = page;
    }
}
