/*
 * Builds one prize row from a JSON object with the keys name, description, sponsor and image. The
 * image path is joined to the server's image base and loaded by Picasso, which shows a fallback
 * drawable if loading fails.
 */
package at.jalbelix.scbracket.view.compoundview.prize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.http.HttpUtility;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizeStripeView extends RelativeLayout {

    private TextView tvName;
    private TextView tvDescription;
    private TextView tvSponsor;
    private ImageView imagePrize;

    public PrizeStripeView(Context context) {
        super(context);
    }

    public PrizeStripeView(JSONObject jsonPrize, Context context) {
        this(jsonPrize, context, null);
    }

    public PrizeStripeView(JSONObject jsonPrize, Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.prize_stripe_view, this, true);

        tvName = findViewById(R.id.prizeStripeView_textViewTitle);
        tvDescription = findViewById(R.id.prizeStripeView_textViewDescription);
        tvSponsor = findViewById(R.id.prizeStripeView_textViewSponsor);
        imagePrize = findViewById(R.id.prizeStripeView_imageViewPrize);

        try {
            tvName.setText(jsonPrize.getString("name"));
            tvDescription.setText(jsonPrize.getString("description"));
            // getString throws for a missing key, so a missing sponsor leaves the sponsor text and
            // image unset while name and description stay filled.
            tvSponsor.setText("Sponsor: " + jsonPrize.getString("sponsor"));

            String imagePath = jsonPrize.getString("image");
            // Picasso loads in the background; image_not_found is shown if the request fails.
            Picasso.with(this.getContext()).load(HttpUtility.SERVER_RESOURCES_IMAGES + imagePath).error(R.drawable.image_not_found).into(imagePrize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
