/*
 * Models an address-lookup response: the BaseResult status fields plus one Result per host. Each
 * Result holds its own code, message, priority type and a list of Data groups, and each Data group
 * holds a list of address strings tagged with a type. toString prints the inherited status fields
 * and the nested lists for logging.
 */
package com.privilin.hmcp.dns.entity;

import com.privilin.hmcp.beans.BaseResult;

import java.util.List;

/**
 * 描述    dns 解析ip接口返回结果
 */
public class DnsRequestIpResult extends BaseResult {
    /**
     * Null until set; toString then prints result=null.
     */
    public List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DnsRequestIpResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                ", result=" + result +
                '}';
    }

    /**
     * Per-host outcome; its code and msg are separate from the top-level ones inherited from
     * BaseResult.
     */
    public static class Result {
        public String host;
        public List<Data> data;
        public String msg;
        public int code;
        public int priorityType;

        public int getCode() {
            return code;
        }

        public List<Data> getData() {
            return data;
        }

        public String getHost() {
            return host;
        }

        public String getMsg() {
            return msg;
        }

        public int getPriorityType() {
            return priorityType;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setPriorityType(int priorityType) {
            this.priorityType = priorityType;
        }

        @Override
        public String toString() {
            // Prints host under the label url, so logs show url= for the host field.
            return "Result{" +
                    "code=" + code +
                    ", data=" + data +
                    ", msg='" + msg + '\'' +
                    ", priorityType=" + priorityType +
                    ", url='" + host + '\'' +
                    '}';
        }

        /**
         * One group of addresses; a Result may hold several groups, each with its own type value.
         */
        public static class Data {
            public List<String> ip;
            public int type;

            public List<String> getIp() {
                return ip;
            }

            public int getType() {
                return type;
            }

            public void setIp(List<String> ip) {
                this.ip = ip;
            }

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return "Data{" +
                        "ip=" + ip +
                        ", type=" + type +
                        '}';
            }
        }

        /**
         * Explicit no-argument constructor that leaves every field at its default: null lists and
         * strings, zero codes.
         */
        public Result() {
        }
    }
}
