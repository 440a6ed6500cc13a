package com.belralix.uscan.control.webclient.entity;

/**
 * The parameters or result of an operation that has none; "{}" in JSON.
 */
public class Empty {
}
