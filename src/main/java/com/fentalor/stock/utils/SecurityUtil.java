package com.fentalor.stock.utils;

/** Encrypts credentials before they are sent: the RSA encryption of RsaUtil. */
public abstract class SecurityUtil extends RsaUtil {
}
