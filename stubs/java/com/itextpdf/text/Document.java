/*
 * Stand-in for iText's com.itextpdf.text.Document (iText is AGPL and is not used here): the
 * document that ProcessJobRequest writes, handed on to OpenPDF's Document.
 */
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
}
