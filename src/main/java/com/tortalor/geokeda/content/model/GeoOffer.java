/*
 * Models a merchant offer or coupon: merchant details, category ids, a coupon code or printable
 * coupon, descriptions, a validity period and a featured flag. The getters turn these into display
 * text, choosing between name and descriptions and formatting the date range. The class can be
 * passed through a Parcel. As an AsymmetricItem it tells the asymmetric grid how many cells to
 * take, and featured offers span two columns.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;
import com.tortalor.geokeda.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class GeoOffer implements Parcelable, AsymmetricItem
{
    public static final String TYPE_CODE = "coupon_code";
    public static final String TYPE_PRINTABLE = "printable_coupon";

    public String id_cupon;
    public String merchant_id;
    public String name_merchant;
    public String descripcion_merchant;
    public String logo_merchant;
    public String address;
    public String website;
    public String phone;
    public List<String> catid;
    public String name_cupon;
    public String type_cupon;
    public String coupon_code;
    public String coupon_code_link;
    public String printable_coupon;
    public String short_description;
    public String description;
    public long starting_date;
    public long ending_date;
    public int featured;

    /**
     * Every field set by init is overwritten afterwards, so null arguments stay null. The text
     * getters below still return empty strings for null texts.
     */
    public GeoOffer(
            String id_cupon,
            String merchant_id,
            String name_merchant,
            String descripcion_merchant,
            String logo_merchant,
            String address,
            String website,
            String phone,
            List<String> catid,
            String name_cupon,
            String type_cupon,
            String coupon_code,
            String coupon_code_link,
            String printable_coupon,
            String short_description,
            String description,
            long starting_date,
            long ending_date,
            int featured)
    {
        init();

        this.id_cupon = id_cupon;
        this.merchant_id = merchant_id;
        this.name_merchant = name_merchant;
        this.descripcion_merchant = descripcion_merchant;
        this.logo_merchant = logo_merchant;
        this.address = address;
        this.website = website;
        this.phone = phone;
        this.catid = catid;
        this.name_cupon = name_cupon;
        this.type_cupon = type_cupon;
        this.coupon_code = coupon_code;
        this.coupon_code_link = coupon_code_link;
        this.printable_coupon = printable_coupon;
        this.short_description = short_description;
        this.description = description;
        this.starting_date = starting_date;
        this.ending_date = ending_date;
        this.featured = featured;
    }

    /**
     * Defaults: empty texts, an empty category list, and zero for both dates and featured.
     */
    private void init()
    {
        id_cupon = "";
        merchant_id = "";
        name_merchant = "";
        descripcion_merchant = "";
        logo_merchant = "";
        address = "";
        website = "";
        phone = "";
        catid = new ArrayList<String>();
        name_cupon = "";
        type_cupon = "";
        coupon_code = "";
        coupon_code_link = "";
        printable_coupon = "";
        short_description = "";
        description = "";
        starting_date = 0;
        ending_date = 0;
        featured = 0;
    }

    /**
     * Returns null unless both dates are positive. Otherwise each date is formatted with the
     * pattern dd MMM yyyy, and the two are joined with " - " into a start-to-end range.
     */
    public String getDate()
    {
        String result = null;

        if ( this.starting_date > 0 && this.ending_date > 0 )
        {
            result = Utils.getDateString(this.starting_date, "dd MMM yyyy").concat(" - ")
                   .concat(Utils.getDateString(this.ending_date,   "dd MMM yyyy"));
        }

        return result;
    }

    // Name first, otherwise the short description
    public String getTitlePromo()
    {
        String result;

        if ( !TextUtils.isEmpty(this.name_cupon) )
        {
            result = this.name_cupon;
        }
        else
        {
            // The fallback goes through getDescriptionPromo(false), so the short description is
            // tried before the full one.
            result = getDescriptionPromo(false);
        }

        if ( TextUtils.isEmpty(result) )
        {
            result = "";
        }

        return result;
    }

    // Full description first when priorityDescription is set, otherwise the short one
    public String getDescriptionPromo(boolean priorityDescription)
    {
        // The result is never null. With priorityDescription true and an empty description,
        // short_description is used; if both are empty or null, the result is "".
        String result;

        if ( priorityDescription )
        {
            if (!TextUtils.isEmpty(this.description))
            {
                result = this.description;
            }
            else
            {
                result = this.short_description;
            }

            if (TextUtils.isEmpty(result))
            {
                result = "";
            }
        }
        else
        {
            // Without priority the order is reversed: short_description first, then description.
            if (!TextUtils.isEmpty(this.short_description))
            {
                result = this.short_description;
            }
            else
            {
                result = this.description;
            }

            if (TextUtils.isEmpty(result))
            {
                result = "";
            }
        }

        return result;
    }

    public static final Creator<GeoOffer> CREATOR = new Creator<GeoOffer>()
    {
        @Override
        public GeoOffer createFromParcel(Parcel in)
        {
            return new GeoOffer(in);
        }

        @Override
        public GeoOffer[] newArray(int size)
        {
            return new GeoOffer[size];
        }
    };

    /**
     * Fields are read in the same order writeToParcel writes them, so both methods must change
     * together.
     */
    protected GeoOffer(Parcel in)
    {
        init();

        id_cupon = in.readString();
        merchant_id = in.readString();
        name_merchant = in.readString();
        descripcion_merchant = in.readString();
        logo_merchant = in.readString();
        address = in.readString();
        website = in.readString();
        phone = in.readString();
        // A flag byte before the category list records whether catid was null. 0x00 gives back
        // null here, replacing the empty list init made, and 0x01 is followed by the list itself.
        if (in.readByte() == 0x01)
        {
            catid = new ArrayList<String>();
            in.readList(catid, String.class.getClassLoader());
        }
        else
        {
            catid = null;
        }
        name_cupon = in.readString();
        type_cupon = in.readString();
        coupon_code = in.readString();
        coupon_code_link = in.readString();
        printable_coupon = in.readString();
        short_description = in.readString();
        description = in.readString();
        starting_date = in.readLong();
        ending_date = in.readLong();
        featured = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id_cupon);
        dest.writeString(merchant_id);
        dest.writeString(name_merchant);
        dest.writeString(descripcion_merchant);
        dest.writeString(logo_merchant);
        dest.writeString(address);
        dest.writeString(website);
        dest.writeString(phone);
        // Writes the marker byte that the Parcel constructor checks before reading catid.
        if (catid == null)
        {
            dest.writeByte((byte) 0x00);
        }
        else
        {
            dest.writeByte((byte) 0x01);
            dest.writeList(catid);
        }
        dest.writeString(name_cupon);
        dest.writeString(type_cupon);
        dest.writeString(coupon_code);
        dest.writeString(coupon_code_link);
        dest.writeString(printable_coupon);
        dest.writeString(short_description);
        dest.writeString(description);
        dest.writeLong(starting_date);
        dest.writeLong(ending_date);
        dest.writeInt(featured);
    }

    /**
     * featured equal to 1 makes the offer two columns wide; 0 or any other value keeps it at one
     * column. getRowSpan keeps every offer one row tall.
     */
    @Override
    public int getColumnSpan()
    {
        return (this.featured == 1) ? 2 : 1;
    }

    @Override
    public int getRowSpan()
    {
        return 1;
    }
}
