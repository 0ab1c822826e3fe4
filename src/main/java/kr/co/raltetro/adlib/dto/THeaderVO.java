package kr.co.raltetro.adlib.dto;

/**
 * The header of a parsed document; THeaderParser makes a fresh one per document.
 */
public class THeaderVO {
}
