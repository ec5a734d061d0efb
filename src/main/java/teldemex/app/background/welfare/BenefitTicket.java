/*
 * Represents one welfare or shopping cash-back ticket, the element type of both ticket lists in
 * GlobalContent. getTicketFromJson builds a ticket from one server record, reading every value as
 * a string and parsing numbers itself. equals and hashCode treat two tickets as equal only when
 * all seventeen fields match.
 */
package teldemex.app.background.welfare;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 福利宝和购物返表项
 */

public class BenefitTicket implements Serializable {
    public int benefitsId; //福利宝id 红包id
    public int cashbackId; //购物返id
    public String name; //商品名称
    public String shopName; //店铺名称
    public String id; //商品id
    public String picLarge; //商品大图
    public String picSmall; //商品小图
    public int state; //状态
    public float cost; //优惠价
    public float priceNow; //原价
    public float price;    //未知
    public float cashBack; //返现金额
    public int productId; //商品id,用于查询购物返的状态，没有红包id就为0
    public int platform; //商品平台 1为腾讯，2为京东，3为淘宝，4为天猫，5为苏宁
    public int benefitType;//福利类型,1为福利宝，2为购物返
    public String url;     //商品url
    public int isShelves;  //商品是否下架 0为下架，1为有货

    @Override
    public String toString() {
        return "BenefitTicket{" +
                "cost=" + cost +
                ", priceNow=" + priceNow +
                ", price=" + price +
                ", productId=" + productId +
                ", platform=" + platform +
                ", benefitType=" + benefitType +
                ", url='" + url + '\'' +
                ", isShelves=" + isShelves +
                ", benefitsId=" + benefitsId +
                ", cashBack=" + cashBack +
                ", name='" + name + '\'' +
                ", shopName='" + shopName + '\'' +
                ", id='" + id + '\'' +
                ", picLarge='" + picLarge + '\'' +
                ", picSmall='" + picSmall + '\'' +
                ", state=" + state +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BenefitTicket that = (BenefitTicket) o;
            // Floats are compared with Float.compare, so NaN matches NaN while 0.0 and -0.0
            // differ; the string fields are dereferenced without null checks, so url, name,
            // shopName, id, picLarge and picSmall must be non-null on the ticket that equals is
            // called on.
            if (Float.compare(that.cost, this.cost) != 0) {
                return false;
            } else if (Float.compare(that.priceNow, this.priceNow) != 0) {
                return false;
            } else if (Float.compare(that.price, this.price) != 0) {
                return false;
            } else if (this.productId != that.productId) {
                return false;
            } else if (this.platform != that.platform) {
                return false;
            } else if (this.benefitType != that.benefitType) {
                return false;
            } else if (this.isShelves != that.isShelves) {
                return false;
            } else if (this.benefitsId != that.benefitsId) {
                return false;
            } else if (Float.compare(that.cashBack, this.cashBack) != 0) {
                return false;
            } else if (this.state != that.state) {
                return false;
            } else if (this.cashbackId != that.cashbackId) {
                return false;
            } else if (!this.url.equals(that.url)) {
                return false;
            } else if (!this.name.equals(that.name)) {
                return false;
            } else if (!this.shopName.equals(that.shopName)) {
                return false;
            } else if (!this.id.equals(that.id)) {
                return false;
            } else if (!this.picLarge.equals(that.picLarge)) {
                return false;
            } else {
                return this.picSmall.equals(that.picSmall);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Each float contributes its bit pattern, or 0 when it compares equal to zero, so 0.0 and
        // -0.0 both add 0; tickets equal under equals therefore always hash alike, and the string
        // fields again must be non-null.
        int result = this.cost != 0.0F ? Float.floatToIntBits(this.cost) : 0;
        result = 31 * result + (this.priceNow != 0.0F ? Float.floatToIntBits(this.priceNow) : 0);
        result = 31 * result + (this.price != 0.0F ? Float.floatToIntBits(this.price) : 0);
        result = 31 * result + this.productId;
        result = 31 * result + this.platform;
        result = 31 * result + this.benefitType;
        result = 31 * result + this.url.hashCode();
        result = 31 * result + this.isShelves;
        result = 31 * result + this.benefitsId;
        result = 31 * result + (this.cashBack != 0.0F ? Float.floatToIntBits(this.cashBack) : 0);
        result = 31 * result + this.name.hashCode();
        result = 31 * result + this.shopName.hashCode();
        result = 31 * result + this.id.hashCode();
        result = 31 * result + this.picLarge.hashCode();
        result = 31 * result + this.picSmall.hashCode();
        result = 31 * result + this.state;
        result = 31 * result + this.cashbackId;
        return result;
    }

    /*
    * @brief 从json数据列取得表项
    * @param jsonObj JSONObject 一条福利票数据
    * @return 福利票数据
    * */
    public static BenefitTicket getTicketFromJson(JSONObject jsonObj){
        try{
            BenefitTicket ticket = new BenefitTicket();
            // A missing required key, or a number that fails to parse (for example an empty
            // string), is caught below, and the method returns null rather than a partial ticket.
            ticket.cost        = Float.parseFloat(jsonObj.getString("item_cost"));
            ticket.priceNow    = Float.parseFloat(jsonObj.getString("item_nowprice"));
            ticket.price       = Float.parseFloat(jsonObj.getString("item_price"));
            // Integer fields such as product_id accept only whole numbers; a value like "2.0"
            // fails parseInt, and the whole record yields null.
            ticket.productId   = Integer.parseInt(jsonObj.getString("product_id"));
            ticket.platform    = Integer.parseInt(jsonObj.getString("item_platform"));
            ticket.benefitType = Integer.parseInt(jsonObj.getString("benefit_type"));
            // Only "\n" is stripped; carriage returns and spaces stay in the URL.
            ticket.url         = jsonObj.getString("item_url").replace("\n","");
            ticket.isShelves   = Integer.parseInt(jsonObj.getString("is_shelves"));
            // benefits_id, state and cashback_id are optional: when absent the int fields keep 0,
            // so a cash-back record without benefits_id gets benefitsId 0; when present they must
            // still parse as integers.
            if (jsonObj.has("benefits_id"))
                ticket.benefitsId  = Integer.parseInt(jsonObj.getString("benefits_id"));
            // item_cashback is required whatever the benefit type, so a record without it yields
            // null.
            ticket.cashBack    = Float.parseFloat(jsonObj.getString("item_cashback"));
            ticket.name        = jsonObj.getString("item_name");
            ticket.shopName    = jsonObj.getString("item_shop_name");
            ticket.id          = jsonObj.getString("item_id");
            ticket.picLarge    = jsonObj.getString("item_pic");
            ticket.picSmall    = jsonObj.getString("item_small_pic");
            if (jsonObj.has("state"))
                ticket.state       = Integer.parseInt(jsonObj.getString("state"));
            if (jsonObj.has("cashback_id"))
                ticket.cashbackId  = Integer.parseInt(jsonObj.getString("cashback_id"));
            return ticket;
        } catch (JSONException | NumberFormatException e){
            e.printStackTrace();
            return null;
        }
    }
}
