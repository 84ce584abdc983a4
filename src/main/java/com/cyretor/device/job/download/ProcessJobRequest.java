/*
 * Joins the page PDFs from the pages folder into numbered part PDFs of up to PDF_BATCH_SIZE files
 * each, writes them into the parts folder, and then moves the whole download folder tree into the
 * data folder. runRequest creates the parts folder first and then runs the join step and the move
 * step in that order. It checks the inherited cancelled flag before each step, so a cancel between
 * steps skips what is left. zipDirectory and its static zip helper pack a folder's loose files
 * into a zip archive.
 */
package com.cyretor.device.job.download;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.io.Files;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProcessJobRequest extends JobRequest {

	private static final String TAG = "DownloadJobRequest";
	/**
	 * Files per part: for example, 120 page files become parts 001 and 002 with 50 files each and
	 * part 003 with 20.
	 */
	private static final int PDF_BATCH_SIZE = 50;
	
	private final File downloadDir;
	private final File dataDir;
	private final File downloadDirPDF;
	private final File downloadDirCSV;
	private final File downloadDirLT2;
	private final File downloadDirLT3;
	private final File downloadDirParts;
	
	public ProcessJobRequest(File downloadDir, File dataDir) {
		this.downloadDir = downloadDir;
		this.dataDir = dataDir;
		
		this.downloadDirPDF = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_PDF_PAGES);
		this.downloadDirCSV = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_CSV_PARTS);
		this.downloadDirLT2 = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_LT2_PARTS);
		this.downloadDirLT3 = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_LT3_PARTS);
		this.downloadDirParts = new File(downloadDir, DeviceDownload.DOWNLOAD_DIR_NAME_PDF_PARTS);
	}
	
	@Override
	public void runRequest() throws Throwable {
		mkDirs(downloadDirParts);
		
		if (!cancelled) {
			processPDFFiles();
		}
		
		if (!cancelled) {
			moveFiles();
		}
	}
	
	private void processPDFFiles() throws IOException, DocumentException {
		File[] pdfFiles = downloadDirPDF.listFiles();
		
		if (pdfFiles != null && pdfFiles.length > 0) {
			// listFiles gives no fixed order, so sorting by path keeps pages joined in name order.
			Arrays.sort(pdfFiles);
			
			List<File> files = new ArrayList<>(PDF_BATCH_SIZE);
			int counter = 0;
			int partNumber = 1;
			
			for (File pdf : pdfFiles) {
				files.add(pdf);
				counter ++;
				
				if (counter == PDF_BATCH_SIZE) {
					String fileName = getBatchFileName(files, partNumber) + ".pdf";
					joinPDFFiles(files, new File(downloadDirParts, fileName));
					files.clear();
					partNumber ++;
					counter = 0;
				}
			}
			
			// Joins the last, smaller batch; when the count is an exact multiple of the batch
			// size, the list is already empty here.
			if (files.size() > 0) {
				String fileName = getBatchFileName(files, partNumber) + ".pdf";
				joinPDFFiles(files, new File(downloadDirParts, fileName));
			}
		}
	}
	
	/**
	 * Names a part after the first file in its batch, dropping the extension and everything from
	 * the last "_page"; for example, "report_page051.pdf" with part 2 gives "report_002". A name
	 * without "_page" is kept whole.
	 */
	private String getBatchFileName(List<File> files, int partNumber) {
		String fileName = Files.getNameWithoutExtension(files.get(0).getName());
		int index = fileName.lastIndexOf("_page");
		if (index > -1) {
			fileName = fileName.substring(0, index);
		}
		
		return fileName + "_" + String.format("%03d", partNumber);
	}
	
	private void joinPDFFiles(List<File> pdfFiles, File pdfFileOut) throws IOException, DocumentException {
		PdfWriter writer = null;
		OutputStream outStream = null;
		try {
			Document document = new Document();
			outStream = new BufferedOutputStream(new FileOutputStream(pdfFileOut));
			writer = PdfWriter.getInstance(document, outStream);
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			
			List<PdfReader> readers = new ArrayList<>(pdfFiles.size());
			
			for (File pdf : pdfFiles) {
				Log.d(TAG, "Processing file " + pdf.getName());
				BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(pdf));
				PdfReader reader;
				try {
					reader = new PdfReader(inStream);
				} finally {
					// The reader holds the whole file in memory, and closing it leaves the stream open.
					inStream.close();
				}
				readers.add(reader);
				
				int n = reader.getNumberOfPages();
				
				for (int i = 1; i <= n; i++) {
					Log.d(TAG, "Processing page " + i + " of " + n);
					// Every source page starts a new output page and is stamped at the origin as
					// an imported template, with no scaling.
					document.newPage();
					PdfImportedPage page = writer.getImportedPage(reader, i);
					cb.addTemplate(page, 0, 0);
				}
			}
			
			outStream.flush();
			document.close();
			writer.close();
			
			// Readers are kept open until the document and writer are closed, because the imported
			// pages refer to them until then.
			for (PdfReader reader : readers) {
				reader.close();
			}
		} finally {
			if (writer != null && !writer.isCloseStream()) {
				writer.close();
			}
			// Closes the output when the join fails part way; once closed, this does nothing.
			if (outStream != null) {
				outStream.close();
			}
		}
	}
	
	/**
	 * Writes the regular files directly inside dir into "<dir name>[ <postFix>].zip" in that same
	 * folder. Subfolders and existing .zip files are skipped. Errors on closing the archive are
	 * ignored, but errors while writing entries are thrown.
	 */
	private void zipDirectory(File dir, String postFix) throws IOException {
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.isDirectory();
			}
		});
		
		if (files != null && files.length > 0) {
			String zipName = dir.getName();
			
			if (!TextUtils.isEmpty(postFix)) {
				zipName += " " + postFix;
			}
			
			zipName += ".zip";
			
			File zipFile = new File(dir, zipName);
			ZipOutputStream zip = null;
			try {
				zip = new ZipOutputStream(new FileOutputStream(zipFile));
				
				for (File file : files) {
					String extension = Files.getFileExtension(file.getName());
					
					if (!extension.equals("zip")) {
						Log.d(TAG, "Zipping file: " + file);
						zip.putNextEntry(new ZipEntry(file.getName()));
						zip(zip, file);
					}
				}
			} finally {
				if (zip != null) {
					try {
						zip.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Copies the whole file into the entry already opened on out, 4092 bytes at a time. It neither
	 * opens nor closes the entry or out, and it ignores errors on closing the input.
	 */
	public static void zip(ZipOutputStream out, File f) throws IOException {
	    InputStream in = null;
	    try {
		        in = new BufferedInputStream(new FileInputStream(f));
		        byte[] buffer = new byte[4092];
		        int count;
		        
		        while ((count = in.read(buffer)) > 0) {
		        	out.write(buffer, 0, count);
		        }
	    } finally {
	    	if (in != null) {
	    		try {
	    			in.close();
	    		} catch (IOException e) {
	    		}
	    	}
	    }
	}
	
	private void moveFiles() throws IOException {
		moveDirectory(downloadDir, dataDir);
	}
	
	/**
	 * Recursively moves every file into the matching path under toDir, creating folders as needed.
	 * It throws when toDir cannot be made. Empty subfolders, and the emptied source folders
	 * themselves, stay where they are.
	 */
	private void moveDirectory(File fromDir, File toDir) throws IOException {
		Log.d(TAG, "Moving directory: " + fromDir + " -to- " + toDir);
		if (toDir.exists() || toDir.mkdirs()) {
			File[] files = fromDir.listFiles();
			
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.isDirectory()) {
						File[] innerFiles = f.listFiles();
						if (innerFiles != null && innerFiles.length > 0) {
							moveDirectory(f, new File(toDir, f.getName()));
						}
					} else {
						File toFile = new File(toDir, f.getName());
						Log.d(TAG, "Moving file: " + f);
						Files.move(f, toFile);
					}
				}
			}
		} else {
			throw new IOException("Error creating directory");
		}
	}
	
	private void mkDirs(File dir) throws IOException {
		// Passes when the path already exists or mkdirs succeeds, and throws only when both fail.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Error creating local directories");
		}
	}

}
