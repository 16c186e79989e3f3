/*
 * Fills the brand home tab with up to three topic rows and up to three event rows from the
 * BrandInfo given to the constructor. onViewCreated does all the work. A section and its rows are
 * made visible only when the list has enough entries, and each row's check is nested inside the
 * previous one. Each shown row gets its name, second line, logo and a click listener that opens
 * the matching topic or event detail screen by id. One set of image options serves every logo.
 */
package cm.cheer.hula.brand;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cm.cheer.hula.R;
import cm.cheer.hula.dongtai.TalkDetailActivity;
import cm.cheer.hula.event.DetailEventActivity;
import cm.cheer.hula.server.BrandInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BrandHomeFragment extends Fragment {
    /**
     * Its Topics and Evts lists are read both when the views are built and again when a row is
     * tapped.
     */
    public BrandInfo brand = null;

    /**
     * Stores the given brand; nothing else in this class sets it.
     */
    public BrandHomeFragment(BrandInfo brandInfo) {
        brand = brandInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, and returns the view for the fragment to
        // attach.
        return inflater.inflate(R.layout.fragment_brand_home, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Used by all six rows: images are cached in memory and on disk, cover_activity is shown
        // for an empty URI, and pixels are decoded as RGB_565 at two bytes each instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.cover_activity)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        View talkView = view.findViewById(R.id.brand_home_talk);
        View talk3 = view.findViewById(R.id.brand_home_talk3);
        View talk2 = view.findViewById(R.id.brand_home_talk2);
        View talk1 = view.findViewById(R.id.brand_home_talk1);
       // Rows are only ever made visible here, never hidden, so with fewer topics the section and
       // the remaining rows keep the visibility set in the layout. E.g. two topics show talkView,
       // talk1 and talk2 and leave talk3 untouched.
       if (brand.Topics.size() >= 1) {
           talkView.setVisibility(View.VISIBLE);
           talk1.setVisibility(View.VISIBLE);
           ImageView head1 = (ImageView)view.findViewById(R.id.brand_home_head1);
           TextView text11 = (TextView)view.findViewById(R.id.brand_home_text11);
           TextView text12 = (TextView)view.findViewById(R.id.brand_home_text12);
           text11.setText(brand.Topics.get(0).Name);
           text12.setText(brand.Topics.get(0).Des);
           // The path is passed as is; a null or empty path falls back to the cover_activity image
           // from the options.
           ImageLoader.getInstance().displayImage(brand.Topics.get(0).LogoInfo.picPath,head1,options);
           talk1.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The topic is looked up again from brand.Topics at click time, and its Id
                   // travels as the "id" extra.
                   Intent intent=new Intent(getActivity(),TalkDetailActivity.class);
                   intent.putExtra("id",brand.Topics.get(0).Id);
                   getActivity().startActivity(intent);
               }
           });

           // Checked only inside the first-topic branch, so the second row depends on the first
           // having been shown.
           if (brand.Topics.size() >= 2) {
               talk2.setVisibility(View.VISIBLE);
               ImageView head2 = (ImageView)view.findViewById(R.id.brand_home_head2);
               TextView text21 = (TextView)view.findViewById(R.id.brand_home_text21);
               TextView text22 = (TextView)view.findViewById(R.id.brand_home_text22);
               text21.setText(brand.Topics.get(1).Name);
               text22.setText(brand.Topics.get(1).Des);
               ImageLoader.getInstance().displayImage(brand.Topics.get(1).LogoInfo.picPath,head2,options);
               talk2.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent intent=new Intent(getActivity(),TalkDetailActivity.class);
                       intent.putExtra("id",brand.Topics.get(1).Id);
                       getActivity().startActivity(intent);
                   }
               });

               // Likewise, the third row is reached only when the second was shown.
               if (brand.Topics.size() >= 3) {
                   talk3.setVisibility(View.VISIBLE);
                   ImageView head3 = (ImageView)view.findViewById(R.id.brand_home_head3);
                   TextView text31 = (TextView)view.findViewById(R.id.brand_home_text31);
                   TextView text32 = (TextView)view.findViewById(R.id.brand_home_text32);
                   text31.setText(brand.Topics.get(2).Name);
                   text32.setText(brand.Topics.get(2).Des);
                   ImageLoader.getInstance().displayImage(brand.Topics.get(2).LogoInfo.picPath,head3,options);
                   talk3.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Intent intent=new Intent(getActivity(),TalkDetailActivity.class);
                           intent.putExtra("id",brand.Topics.get(2).Id);
                           getActivity().startActivity(intent);
                       }
                   });
               }

           }
       }




        View eventView = view.findViewById(R.id.brand_home_event);
        View event4 = view.findViewById(R.id.brand_home_event4);
        View event5 = view.findViewById(R.id.brand_home_event5);
        View event6 = view.findViewById(R.id.brand_home_event6);
        // The event section follows the topic pattern with Evts. EvtName and Address fill the two
        // texts, PicInfo supplies the image, and EvtId is passed as "id" to DetailEventActivity.
        // E.g. one event shows only eventView and event4.
        if (brand.Evts.size() >= 1) {
            eventView.setVisibility(View.VISIBLE);
            event4.setVisibility(View.VISIBLE);
            ImageView head4 = (ImageView)view.findViewById(R.id.brand_home_head4);
            TextView text41 = (TextView)view.findViewById(R.id.brand_home_text41);
            TextView text42 = (TextView)view.findViewById(R.id.brand_home_text42);
            text41.setText(brand.Evts.get(0).EvtName);
            text42.setText(brand.Evts.get(0).Address);
            ImageLoader.getInstance().displayImage(brand.Evts.get(0).PicInfo.picPath,head4,options);
            event4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailEventActivity.class);
                    intent.putExtra("id", brand.Evts.get(0).EvtId);
                    getActivity().startActivity(intent);
                }
            });

            // The second and third events are nested in the same way as the topic rows.
            if (brand.Evts.size() >= 2) {
                event5.setVisibility(View.VISIBLE);
                ImageView head5 = (ImageView)view.findViewById(R.id.brand_home_head5);
                TextView text51 = (TextView)view.findViewById(R.id.brand_home_text51);
                TextView text52 = (TextView)view.findViewById(R.id.brand_home_text52);
                text51.setText(brand.Evts.get(1).EvtName);
                text52.setText(brand.Evts.get(1).Address);
                ImageLoader.getInstance().displayImage(brand.Evts.get(1).PicInfo.picPath,head5,options);
                event5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(),DetailEventActivity.class);
                        intent.putExtra("id",brand.Evts.get(1).EvtId);
                        getActivity().startActivity(intent);
                    }
                });
                if (brand.Evts.size() >= 3) {
                    event6.setVisibility(View.VISIBLE);
                    ImageView head6 = (ImageView)view.findViewById(R.id.brand_home_head6);
                    TextView text61 = (TextView)view.findViewById(R.id.brand_home_text61);
                    TextView text62 = (TextView)view.findViewById(R.id.brand_home_text62);
                    text61.setText(brand.Evts.get(2).EvtName);
                    text62.setText(brand.Evts.get(2).Address);
                    ImageLoader.getInstance().displayImage(brand.Evts.get(2).PicInfo.picPath,head6,options);
                    event6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(getActivity(),DetailEventActivity.class);
                            intent.putExtra("id",brand.Evts.get(2).EvtId);
                            getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }

    }
    /**
     * Looks the scroll view up through the host activity's view tree. This needs the fragment to
     * be attached and that layout to contain brand_home_scrollview.
     */
    public ScrollView getViewContainer() {
        return (ScrollView)getActivity().findViewById(R.id.brand_home_scrollview);
    }
}
