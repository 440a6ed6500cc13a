package com.belralix.uscan.control.webclient.entity;

/**
 * The request of the product lookup, which nothing sends.
 */
public class UserProduct {
}
