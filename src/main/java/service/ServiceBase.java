/*
 * Abstract service: close(), and request(method, params) returning b_2<Payload>.
 */
package service;

import k6.b_2;
import model.Payload;

public abstract class ServiceBase {
    public abstract void close();

    public abstract b_2<Payload> request(String method, String params);
}
