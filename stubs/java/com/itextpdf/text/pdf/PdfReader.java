/*
 * Stand-in for iText's com.itextpdf.text.pdf.PdfReader (iText is AGPL and is not used here):
 * OpenPDF's PdfReader, which reads the page files.
 */
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(InputStream inputStream) throws IOException {
        super(inputStream);
    }
}
