package com.telralix.insight.scan.model;

/**
 * One scanned file: its path, its hashes and, for a known manifest, its content. The SHA-1 fields
 * with a code hold the class file hashes: JA bytecode, JB signature, JC and JD the same without
 * packages, KA type, KB fields, KC method signatures, KD methods, LA to LD the same without packages.
 */
public class ScanItem
{
  /**
   * The path is relative to the scanned folder, and an archive entry follows its archive, as in
   * "lib.jar/META-INF/maven/pom.xml". An iac item keeps an absolute path, and a container item
   * keeps its argument as given.
   */
  private String path;

  /**
   * This stays null for a file of no recognised kind, such as a conaninfo.txt holding only
   * settings.
   */
  private ItemContentType contentType;

  /**
   * This stays null when nothing is taken from the file, for example when every entry is excluded.
   */
  private String content;

  /**
   * This stays null for a file that failed. For a container item it is the hash of the trimmed URI
   * text.
   */
  private String sha1;

  private String sha512;

  private String sha1JA001;

  private String sha1JB001;

  private String sha1JC001;

  private String sha1JD001;

  private String sha1KA001;

  /**
   * The array fields hold several hashes, while the whole-class fields hold one string.
   */
  private String[] sha1KB001;

  private String[] sha1KC001;

  private String[] sha1KD001;

  private String sha1LA001;

  private String[] sha1LB001;

  private String[] sha1LC001;

  private String[] sha1LD001;

  private boolean hasError;

  public String getPath() {
    return path;
  }

  public void setPath(final String path) {
    this.path = path;
  }

  public ItemContentType getContentType() {
    return contentType;
  }

  public void setContentType(final ItemContentType contentType) {
    this.contentType = contentType;
  }

  public String getContent() {
    return content;
  }

  public void setContent(final String content) {
    this.content = content;
  }

  public String getSha1() {
    return sha1;
  }

  public void setSha1(final String sha1) {
    this.sha1 = sha1;
  }

  public void setSha512(final String sha512) {
    this.sha512 = sha512;
  }

  public void setSha1JA001(final String sha1JA001) {
    this.sha1JA001 = sha1JA001;
  }

  public void setSha1JB001(final String sha1JB001) {
    this.sha1JB001 = sha1JB001;
  }

  public void setSha1JC001(final String sha1JC001) {
    this.sha1JC001 = sha1JC001;
  }

  public void setSha1JD001(final String sha1JD001) {
    this.sha1JD001 = sha1JD001;
  }

  public void setSha1KA001(final String sha1KA001) {
    this.sha1KA001 = sha1KA001;
  }

  public void setSha1KB001(final String[] sha1KB001) {
    this.sha1KB001 = sha1KB001;
  }

  public void setSha1KC001(final String[] sha1KC001) {
    this.sha1KC001 = sha1KC001;
  }

  public void setSha1KD001(final String[] sha1KD001) {
    this.sha1KD001 = sha1KD001;
  }

  public void setSha1LA001(final String sha1LA001) {
    this.sha1LA001 = sha1LA001;
  }

  public void setSha1LB001(final String[] sha1LB001) {
    this.sha1LB001 = sha1LB001;
  }

  public void setSha1LC001(final String[] sha1LC001) {
    this.sha1LC001 = sha1LC001;
  }

  public void setSha1LD001(final String[] sha1LD001) {
    this.sha1LD001 = sha1LD001;
  }

  public boolean hasError() {
    return hasError;
  }

  /**
   * Takes no argument, so an error, once set, is never cleared.
   */
  public void setHasError() {
    this.hasError = true;
  }
}
