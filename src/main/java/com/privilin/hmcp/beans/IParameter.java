package com.privilin.hmcp.beans;

/**
 * Marks a request body bean of the SDK server API.
 */
public interface IParameter {
}
