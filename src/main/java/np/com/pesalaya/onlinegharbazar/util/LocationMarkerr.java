/*
 * Holds the listing data for one map marker as plain mutable fields: label, price, number,
 * address, icon, coordinates, post identity, text, photos, room counts, facilities, area and
 * contact details. Every value is set once through a single positional constructor and can be read
 * or replaced afterwards through matching getter and setter pairs. No method validates, parses or
 * converts anything, so values come back exactly as stored, including null.
 */
package np.com.pesalaya.onlinegharbazar.util;

public class LocationMarkerr{

    private String mLabel,mPrice,mNumber,mAddress;
    /**
     * Boxed Double rather than double, so a coordinate may be null; a caller that unboxes it into
     * a primitive double would then throw NullPointerException.
     */
    private Double mLatitude,mLongitude;
    private String mIcon;
    /**
     * All of these, including the photo references and the room counts on the next line, are kept
     * as Strings, so numeric content is never checked or parsed here.
     */
    private String mpost_id,mtitle,mdescription,mfev,mcover_image,photo1,photo2,photo3,photo4,photo5;
    private String mbed,mbathroom,mkitchen,mfacilities,mhouse_area;
    private String mname,memail,mmobile2;





     /**
      * Twenty-five positional arguments whose order differs from the field declarations: icon
      * comes before the coordinates, and title comes before post_id, cover_image and description.
      * Since almost all are String, swapping two at a call site still compiles and silently stores
      * values in the wrong fields, so match the order carefully. Nulls are stored unchanged.
      */
     public LocationMarkerr( String mLabel,String mPrice, String mNumber, String mAddress, String mIcon, Double mLatitude, Double mLongitude, String title, String post_id,String cover_image,
                            String description,String fev,String photo1,String photo2,String photo3,String photo4,String photo5, String mbed,
                            String mbathoorm,String mkitchen,String mfacilities,String mhouse_area, String mname,String memail,String mmobile2) {
         this.mLabel = mLabel;
         this.mPrice=mPrice;
         this.mNumber=mNumber;
         this.mAddress=mAddress;
         this.mLatitude = mLatitude;
         this.mLongitude = mLongitude;
         this.mIcon = mIcon;
         this.mtitle=title;
         this.mpost_id=post_id;
         this.mcover_image=cover_image;

         this.mdescription=description;
         this.mfev=fev;
         this.photo1=photo1;
         this.photo2=photo2;
         this.photo3=photo3;
         this.photo4=photo4;
         this.photo5=photo5;
         this.mbed=mbed;
         // The parameter is spelled mbathoorm but is stored in mbathroom, which getMbathroom reads
         // back.
         this.mbathroom=mbathoorm;
         this.mkitchen=mkitchen;
         this.mfacilities=mfacilities;
         this.mhouse_area=mhouse_area;
         this.mname=mname;
         this.memail=memail;
         this.mmobile2=mmobile2;


    }


    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMmobile2() {
        return mmobile2;
    }

    public void setMmobile2(String mmobile2) {
        this.mmobile2 = mmobile2;
    }

    public String getMemail() {
        return memail;
    }

    public void setMemail(String memail) {
        this.memail = memail;
    }

    public String getMkitchen() {
        return mkitchen;
    }

    public void setMkitchen(String mkitchen) {
        this.mkitchen = mkitchen;
    }

    public String getMbathroom() {
        return mbathroom;
    }

    public void setMbathroom(String mbathroom) {
        this.mbathroom = mbathroom;
    }

    public String getMhouse_area() {
        return mhouse_area;
    }

    public void setMhouse_area(String mhouse_area) {
        this.mhouse_area = mhouse_area;
    }

    public String getMfacilities() {
        return mfacilities;
    }

    public void setMfacilities(String mfacilities) {
        this.mfacilities = mfacilities;
    }

    public String getMbed() {
        return mbed;
    }

    public void setMbed(String mbed) {
        this.mbed = mbed;
    }

    public String getPhoto5() {
        return photo5;
    }

    public void setPhoto5(String photo5) {
        this.photo5 = photo5;
    }

    public String getPhoto4() {
        return photo4;
    }

    public void setPhoto4(String photo4) {
        this.photo4 = photo4;
    }

    public String getPhoto3() {
        return photo3;
    }

    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getMfev() {
        return mfev;
    }

    public void setMfev(String mfev) {
        this.mfev = mfev;
    }

    public String getMdescription() {
        return mdescription;
    }

    public void setMdescription(String mdescription) {
        this.mdescription = mdescription;
    }

    public String getMcover_image() {
        return mcover_image;
    }

    public void setMcover_image(String mcover_image) {
        this.mcover_image = mcover_image;
    }

    /**
     * Named getTitle and setTitle without the m prefix, yet backed by mtitle, which the
     * constructor fills from its title parameter.
     */
    public String getTitle() {
        return mtitle;
    }

    public void setTitle(String title) {
        this.mtitle = title;
    }

    /**
     * The setter comes before the getter here; both work on mpost_id.
     */
    public void setPost_id(String post_id) {
        this.mpost_id = post_id;
    }

    public String getPost_id() {

        return mpost_id;
    }

    public String getmLabel() {
        return mLabel;
    }
    public void setmLabel(String mLabel){
         this.mLabel=mLabel;
    }


    public String getmPrice() {
        return mPrice;
    }

    public void setmPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getmNumber() {
        return mNumber;
    }

    public void setmNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmIcon() {
        return mIcon;
    }

    /**
     * The parameter is named icon rather than mIcon, so the assignment needs no this qualifier.
     */
    public void setmIcon(String icon) {
        mIcon = icon;
    }

    /**
     * Returns null when null was passed to the constructor or setter; see the note on the field.
     */
    public Double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }
}
