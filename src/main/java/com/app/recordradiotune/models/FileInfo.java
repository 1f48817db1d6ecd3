/*
 * Mutable holder pairing a file type with its full path and its name with extension, plus a result
 * status. The constructor sets the first three fields and leaves the result at its default.
 */
package com.app.recordradiotune.models;

import com.app.recordradiotune.enums.FileType;
import com.app.recordradiotune.enums.Result;

/**
 * File Information
 *    FileType, full path and file name with extension
 */
public class FileInfo {
	
	/**
	 * These fields are package-private, so classes in this package can change them directly
	 * without the setters.
	 */
	FileType filetype;
	String fullnameandfilepath;
	String filenameandextension;

	/**
	 * Starts as OK, so an instance reports success until setResult marks it otherwise.
	 */
	Result result = Result.OK;

	public FileInfo (FileType filetype, String fullnameandfilepath, String filenameandextension) {
		this.filetype = filetype;
		this.fullnameandfilepath = fullnameandfilepath;
		this.filenameandextension = filenameandextension;
	}

	public String getFilenameandextension() {
		return filenameandextension;
	}

	public FileType getFiletype() {
		return filetype;
	}

	public String getFullnameandfilepath() {
		return fullnameandfilepath;
	}

	public Result getResult() {
		return result;
	}

	public void setFilenameandextension(String filenameandextension) {
		this.filenameandextension = filenameandextension;
	}

	public void setFiletype(FileType filetype) {
		this.filetype = filetype;
	}

	public void setFullnameandfilepath(String fullnameandfilepath) {
		this.fullnameandfilepath = fullnameandfilepath;
	}

	public void setResult(Result result) {
		this.result = result;
	}
	
}
