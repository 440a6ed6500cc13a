package com.belralix.uscan.control.webclient.entity;

/**
 * The request of the single white-list check, which nothing sends.
 */
public class VCIIdentity {
}
