package com.dordetra.handler.iem;

/**
 * A dummy protocol representing any possible protocol.
 */
public final class NullProtocol {

}
