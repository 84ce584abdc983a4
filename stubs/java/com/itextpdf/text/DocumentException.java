/*
 * Stand-in for iText's com.itextpdf.text.DocumentException (iText is AGPL and is not used here):
 * OpenPDF's DocumentException under iText's name.
 */
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {
}
