/*
 * One journey record: start and end addresses and upload times, total mileage, a picture URL, and
 * id and uuid strings. It is Serializable, so it can be passed whole wherever Java serialization
 * is used. The numeric getters replace null with zero, so an unset time reads as 0 and an unset
 * mileage reads as 0.0.
 */
package com.zalredor.drivingrecorder.bean;

import java.io.Serializable;

public class JourneyBean implements Serializable {
    private String end_upload_addr;
    private Long end_upload_time;
    private String id;
    private String pic_url;
    private String start_upload_addr;
    private Long start_upload_time;
    private Double total_mileage;
    private String uuid;

    public String getEnd_upload_addr() {
        return end_upload_addr;
    }

    public Long getEnd_upload_time() {
        // When the field is null the result is 0, boxed back into a Long, so callers never receive
        // null; the same holds for the start time.
        return end_upload_time == null ? 0 : end_upload_time;
    }

    public String getId() {
        return id;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getStart_upload_addr() {
        return start_upload_addr;
    }

    public Long getStart_upload_time() {
        return start_upload_time == null ? 0 : start_upload_time;
    }

    public Double getTotal_mileage() {
        // Same fallback for mileage: 0.0 while unset.
        return total_mileage == null ? 0.0D : total_mileage;
    }

    public String getUuid() {
        return uuid;
    }

    public void setEnd_upload_addr(String end_upload_addr) {
        this.end_upload_addr = end_upload_addr;
    }

    public void setEnd_upload_time(Long end_upload_time) {
        this.end_upload_time = end_upload_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setStart_upload_addr(String start_upload_addr) {
        this.start_upload_addr = start_upload_addr;
    }

    public void setStart_upload_time(Long start_upload_time) {
        this.start_upload_time = start_upload_time;
    }

    public void setTotal_mileage(Double total_mileage) {
        this.total_mileage = total_mileage;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
