/*
 * Gson body that batches several rank-list queries. The constructor copies each RankInfo into a
 * RankRequest, and the list is sent under codelist with excludeNotSHSC alongside it. Options is a
 * filter bean that can be written to and read from an Android Parcel, while a RankRequest carries
 * its options as a String taken straight from RankInfo.
 */
package com.yx.quote.conduct.http.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class MultipleRankRequest {
   @SerializedName("codelist")
   private List<RankRequest> requestList = new ArrayList();
   /**
    * Has no SerializedName, so Gson writes it under its field name. It stays 0 unless the
    * two-argument constructor sets it after the list is built.
    */
   private int excludeNotSHSC;

   public MultipleRankRequest() {
   }

   /**
    * A null list leaves codelist empty. Entries keep the input order, and each RankInfo value is
    * copied one to one, including sort type, sort direction, page direction, quote level and
    * options.
    */
   public MultipleRankRequest(List<RankInfo> list) {
      if (list != null) {
         Iterator iterator = list.iterator();

         while (iterator.hasNext()) {
            RankInfo info = (RankInfo)iterator.next();
            RankRequest request = new RankRequest();
            RankRequest.setMarket(request, info.getMarket());
            RankRequest.setCode(request, info.getCode());
            RankRequest.setFrom(request, info.getFrom());
            RankRequest.setCount(request, info.getCount());
            RankRequest.setSortType(request, info.getSort_type());
            RankRequest.setSortDirection(request, info.getSort_direct());
            RankRequest.setPagedirection(request, info.getPage_direct());
            RankRequest.setLevel(request, info.getQuoteLevel());
            RankRequest.setOptions(request, info.getOptions());
            this.requestList.add(request);
         }
      }

   }

   public MultipleRankRequest(List<RankInfo> list, int excludeNotSHSC) {
      this(list);
      this.excludeNotSHSC = excludeNotSHSC;
   }

   @Keep
   public static class Options implements Parcelable {
      /**
       * Rebuilds Options through the Parcel constructor, and newArray only sizes an empty array.
       */
      public static final Creator<MultipleRankRequest.Options> CREATOR = new Creator() {
         public MultipleRankRequest.Options createFromParcel(Parcel parcel) {
            return new MultipleRankRequest.Options(parcel);
         }

         public MultipleRankRequest.Options[] newArray(int size) {
            return new MultipleRankRequest.Options[size];
         }
      };
      @SerializedName("leverage")
      public float leverage;
      @SerializedName("maturity_low")
      public Integer maturity_low;
      @SerializedName("maturity_up")
      public Integer maturity_up;
      @SerializedName("secu_code")
      public String secu_code;
      @SerializedName("type")
      public int type;

      public Options() {
      }

      /**
       * Reads fields in exactly the order that writeToParcel writes them: type, leverage,
       * secu_code, then each maturity as a presence byte, followed by an int only when that byte
       * is non-zero. Changing one side without the other misreads every later field.
       */
      protected Options(Parcel parcel) {
         this.type = parcel.readInt();
         this.leverage = parcel.readFloat();
         this.secu_code = parcel.readString();
         if (parcel.readByte() == 0) {
            this.maturity_low = null;
         } else {
            this.maturity_low = parcel.readInt();
         }

         if (parcel.readByte() == 0) {
            this.maturity_up = null;
         } else {
            this.maturity_up = parcel.readInt();
         }

      }

      public int describeContents() {
         return 0;
      }

      public void writeToParcel(Parcel parcel, int flags) {
         parcel.writeInt(this.type);
         parcel.writeFloat(this.leverage);
         parcel.writeString(this.secu_code);
         // A nullable Integer cannot be written directly, so a 0 byte marks null and a 1 byte
         // comes before the value. For example, maturity_low 30 writes 1 then 30, and null writes
         // just 0.
         if (this.maturity_low == null) {
            parcel.writeByte((byte)0);
         } else {
            parcel.writeByte((byte)1);
            parcel.writeInt(this.maturity_low);
         }

         if (this.maturity_up == null) {
            parcel.writeByte((byte)0);
         } else {
            parcel.writeByte((byte)1);
            parcel.writeInt(this.maturity_up);
         }

      }
   }

   /**
    * One rank query as serialized, with sort direction sent as sortdirection and page direction as
    * pagedirection. Its fields are set only through the static helpers that the outer constructor
    * calls.
    */
   @Keep
   public static class RankRequest {
      @SerializedName("code")
      private String code;
      @SerializedName("count")
      private int count;
      @SerializedName("from")
      private int from;
      @SerializedName("level")
      private int level;
      @SerializedName("market")
      private String market;
      @SerializedName("options")
      private String options;
      @SerializedName("pagedirection")
      private int pagedirection;
      @SerializedName("sortdirection")
      private int sortDirecttion;
      @SerializedName("sorttype")
      private int sortType;

      static void setCode(MultipleRankRequest.RankRequest request, String code) {
         request.code = code;
      }

      static void setCount(MultipleRankRequest.RankRequest request, int count) {
         request.count = count;
      }

      static void setFrom(MultipleRankRequest.RankRequest request, int from) {
         request.from = from;
      }

      static void setLevel(MultipleRankRequest.RankRequest request, int level) {
         request.level = level;
      }

      static void setMarket(MultipleRankRequest.RankRequest request, String market) {
         request.market = market;
      }

      static void setOptions(MultipleRankRequest.RankRequest request, String options) {
         request.options = options;
      }

      static void setPagedirection(MultipleRankRequest.RankRequest request, int pagedirection) {
         request.pagedirection = pagedirection;
      }

      static void setSortDirection(MultipleRankRequest.RankRequest request, int sortDirection) {
         request.sortDirecttion = sortDirection;
      }

      static void setSortType(MultipleRankRequest.RankRequest request, int sortType) {
         request.sortType = sortType;
      }
   }
}
