package com.lenovo.powercenter.gpuprofile;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.AnyProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class GraphicsProfilePublic {

    private static Descriptors.FileDescriptor descriptor =
            Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{
                    "\n\u001bGraphicsProfilePublic.proto\u001a\u0019google/protobuf/any.proto\"\u009c\u0001\n\fVersionRang" +
                            "e\u00120\n\bversions\u0018\u0001 \u0003(\u000b2\u001e.VersionRange.VersionCondition\u001aZ\n\u0010V" +
                            "ersionCondition\u0012\u0013\n\u000bversionCode\u0018\u0001 \u0001(\r\u00121\n\u0013vers" +
                            "ionComparisonOp\u0018\u0002 \u0001(\u000e2\u0014.ComparisonOperation\"\u0083\u0001\n\u001a" +
                            "GraphicsProfileBaseMessage\u0012\u001c\n\u0014internalSsettingName\u0018\u0001 \u0001(" +
                            "\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t\u0012\r\n\u0005gpuId\u0018\u0003 \u0003(\r\u0012)\n\u0012validVe" +
                            "rsionRanges\u0018\u0004 \u0003(\u000b2\r.VersionRange\"\u0088\u0001\n\u000fGraphicsProfile" +
                            "\u0012)\n\u000bprivateData\u0018\u0001 \u0001(\u000b2\u0014.google.protobuf.Any\u00123\n\u000epub" +
                            "licSettings\u0018\u0002 \u0003(\u000b2\u001b.GraphicsProfileBaseMessage\u0012\u0015\n\u0003api" +
                            "\u0018\u0003 \u0001(\u000e2\b.ApiType\"6\n\u0010GraphicsProfiles\u0012\"\n\bprofiles\u0018\u0001" +
                            " \u0003(\u000b2\u0010.GraphicsProfile*r\n\u0013ComparisonOperation\u0012\f\n\bLessTh" +
                            "an\u0010\u0000\u0012\u0015\n\u0011LessThanOrEqualTo\u0010\u0001\u0012\u000b\n\u0007EqualTo\u0010\u0002\u0012" +
                            "\u0018\n\u0014GreaterThanOrEqualTo\u0010\u0003\u0012\u000f\n\u000bGreaterThan\u0010\u0004*\u001f\n" +
                            "\u0007ApiType\u0012\b\n\u0004GLES\u0010\u0000\u0012\n\n\u0006Vulkan\u0010\u0001b\u0006proto3"
            }, new Descriptors.FileDescriptor[]{AnyProto.getDescriptor()});

    private static final Descriptors.Descriptor internal_static_VersionRange_descriptor
            = getDescriptor().getMessageTypes().get(0);

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_VersionRange_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_VersionRange_VersionCondition_descriptor = internal_static_VersionRange_descriptor
            .getNestedTypes().get(0);

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_VersionRange_VersionCondition_fieldAccessorTable;

    private static final Descriptors.Descriptor internal_static_GraphicsProfileBaseMessage_descriptor
            = getDescriptor().getMessageTypes().get(1);

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_GraphicsProfileBaseMessage_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_GraphicsProfile_descriptor
            = getDescriptor().getMessageTypes().get(2);

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_GraphicsProfile_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_GraphicsProfiles_descriptor
            = getDescriptor().getMessageTypes().get(3);

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_GraphicsProfiles_fieldAccessorTable;

    static {
        internal_static_VersionRange_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_VersionRange_descriptor,
                new String[]{"Versions",});
        internal_static_VersionRange_VersionCondition_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_VersionRange_VersionCondition_descriptor,
                new String[]{"VersionCode", "VersionComparisonOp",});
        internal_static_GraphicsProfileBaseMessage_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_GraphicsProfileBaseMessage_descriptor,
                new String[]{"InternalSsettingName", "Value", "GpuId", "ValidVersionRanges",});
        internal_static_GraphicsProfile_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_GraphicsProfile_descriptor,
                new String[]{"PrivateData", "PublicSettings", "Api",});
        internal_static_GraphicsProfiles_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_GraphicsProfiles_descriptor,
                new String[]{"Profiles",});
        AnyProto.getDescriptor();
    }

    private GraphicsProfilePublic() {

    }

    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    public enum ApiType implements ProtocolMessageEnum {

        GLES(0),

        Vulkan(1),
        UNRECOGNIZED(-1),
        ;

        public static final int GLES_VALUE = 0;
        public static final int Vulkan_VALUE = 1;
        private static final Internal.EnumLiteMap<ApiType>
                internalValueMap =
                new Internal.EnumLiteMap<ApiType>() {
                    @Override
                    public ApiType findValueByNumber(int number) {
                        return ApiType.forNumber(number);
                    }
                };
        private static final ApiType[] VALUES = values();
        private final int value;

        ApiType(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        @Deprecated
        public static ApiType valueOf(int value) {
            return forNumber(value);
        }

        public static ApiType forNumber(int value) {
            switch (value) {
                case 0:
                    return GLES;
                case 1:
                    return Vulkan;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ApiType>
        internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return GraphicsProfilePublic.getDescriptor().getEnumTypes().get(1);
        }

        public static ApiType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }
    }

    public enum ComparisonOperation implements ProtocolMessageEnum {

        LessThan(0),

        LessThanOrEqualTo(1),

        EqualTo(2),

        GreaterThanOrEqualTo(3),

        GreaterThan(4),
        UNRECOGNIZED(-1),
        ;

        public static final int LessThan_VALUE = 0;
        public static final int LessThanOrEqualTo_VALUE = 1;
        public static final int EqualTo_VALUE = 2;
        public static final int GreaterThanOrEqualTo_VALUE = 3;
        public static final int GreaterThan_VALUE = 4;
        private static final Internal.EnumLiteMap<ComparisonOperation>
                internalValueMap =
                new Internal.EnumLiteMap<ComparisonOperation>() {
                    @Override
                    public ComparisonOperation findValueByNumber(int number) {
                        return ComparisonOperation.forNumber(number);
                    }
                };
        private static final ComparisonOperation[] VALUES = values();
        private final int value;

        ComparisonOperation(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        @Deprecated
        public static ComparisonOperation valueOf(int value) {
            return forNumber(value);
        }

        public static ComparisonOperation forNumber(int value) {
            switch (value) {
                case 0:
                    return LessThan;
                case 1:
                    return LessThanOrEqualTo;
                case 2:
                    return EqualTo;
                case 3:
                    return GreaterThanOrEqualTo;
                case 4:
                    return GreaterThan;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ComparisonOperation>
        internalGetValueMap() {
            return internalValueMap;
        }

        @Override
        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return GraphicsProfilePublic.getDescriptor().getEnumTypes().get(0);
        }

        public static ComparisonOperation valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }
    }

    public interface GraphicsProfilesOrBuilder extends
            MessageOrBuilder {

        List<GraphicsProfile> getProfilesList();

        GraphicsProfile getProfiles(int index);

        int getProfilesCount();

        List<? extends GraphicsProfileOrBuilder>
        getProfilesOrBuilderList();

        GraphicsProfileOrBuilder getProfilesOrBuilder(
                int index);
    }

    public interface GraphicsProfileOrBuilder extends
            MessageOrBuilder {

        boolean hasPrivateData();

        Any getPrivateData();

        AnyOrBuilder getPrivateDataOrBuilder();

        List<GraphicsProfileBaseMessage>
        getPublicSettingsList();

        GraphicsProfileBaseMessage getPublicSettings(int index);

        int getPublicSettingsCount();

        List<? extends GraphicsProfileBaseMessageOrBuilder>
        getPublicSettingsOrBuilderList();

        GraphicsProfileBaseMessageOrBuilder getPublicSettingsOrBuilder(
                int index);

        int getApiValue();

        ApiType getApi();
    }

    public interface GraphicsProfileBaseMessageOrBuilder extends
            MessageOrBuilder {

        String getInternalSsettingName();

        ByteString getInternalSsettingNameBytes();

        String getValue();

        ByteString getValueBytes();

        List<Integer> getGpuIdList();

        int getGpuIdCount();

        int getGpuId(int index);

        List<VersionRange>
        getValidVersionRangesList();

        VersionRange getValidVersionRanges(int index);

        int getValidVersionRangesCount();

        List<? extends VersionRangeOrBuilder>
        getValidVersionRangesOrBuilderList();

        VersionRangeOrBuilder getValidVersionRangesOrBuilder(
                int index);
    }

    public interface VersionRangeOrBuilder extends
            MessageOrBuilder {

        List<VersionRange.VersionCondition>
        getVersionsList();

        VersionRange.VersionCondition getVersions(int index);

        int getVersionsCount();

        List<? extends VersionRange.VersionConditionOrBuilder>
        getVersionsOrBuilderList();

        VersionRange.VersionConditionOrBuilder getVersionsOrBuilder(
                int index);
    }

    public static final class GraphicsProfiles extends
            GeneratedMessageV3 implements GraphicsProfilesOrBuilder {
        public static final int PROFILES_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0L;
        private static final GraphicsProfiles DEFAULT_INSTANCE;
        private static final Parser<GraphicsProfiles>
                PARSER;

        static {
            DEFAULT_INSTANCE = new GraphicsProfiles();
            PARSER = new AbstractParser<GraphicsProfiles>() {
                @Override
                public GraphicsProfiles parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new GraphicsProfiles(input, extensionRegistry);
                }
            };
        }

        private byte memoizedIsInitialized = -1;
        private List<GraphicsProfile> profiles_;

        private GraphicsProfiles(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private GraphicsProfiles() {
            profiles_ = Collections.emptyList();
        }

        @Override
        @SuppressWarnings({"unused"})
        protected Object newInstance(
                GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new GraphicsProfiles();
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return unknownFields;
        }

        private GraphicsProfiles(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutable_bitField0_ = 0;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            if ((mutable_bitField0_ & 0x00000001) == 0) {
                                profiles_ = new ArrayList<GraphicsProfile>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            profiles_.add(
                                    input.readMessage(GraphicsProfile.parser(), extensionRegistry));
                            break;
                        }
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 0x00000001) != 0) {
                    profiles_ = Collections.unmodifiableList(profiles_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return GraphicsProfilePublic.internal_static_GraphicsProfiles_descriptor;
        }

        public static GraphicsProfiles parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfiles parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfiles parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfiles parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfiles parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfiles parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfiles parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static GraphicsProfiles parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static GraphicsProfiles parseDelimitedFrom(
                InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static GraphicsProfiles parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static GraphicsProfiles parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static GraphicsProfiles parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(GraphicsProfiles prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static GraphicsProfiles getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<GraphicsProfiles> parser() {
            return PARSER;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GraphicsProfilePublic.internal_static_GraphicsProfiles_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GraphicsProfiles.class,
                            GraphicsProfiles.Builder.class);
        }

        @Override
        public List<GraphicsProfile> getProfilesList() {
            return profiles_;
        }

        @Override
        public List<? extends GraphicsProfileOrBuilder>
        getProfilesOrBuilderList() {
            return profiles_;
        }

        @Override
        public int getProfilesCount() {
            return profiles_.size();
        }

        @Override
        public GraphicsProfile getProfiles(int index) {
            return profiles_.get(index);
        }

        @Override
        public GraphicsProfileOrBuilder getProfilesOrBuilder(
                int index) {
            return profiles_.get(index);
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            for (int i = 0; i < profiles_.size(); i++) {
                output.writeMessage(1, profiles_.get(i));
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            for (int i = 0; i < profiles_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(1, profiles_.get(i));
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof GraphicsProfiles)) {
                return super.equals(obj);
            }
            GraphicsProfiles other = (GraphicsProfiles) obj;

            if (!getProfilesList()
                    .equals(other.getProfilesList())) {
                return false;
            }
            if (!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (getProfilesCount() > 0) {
                hash = (37 * hash) + PROFILES_FIELD_NUMBER;
                hash = (53 * hash) + getProfilesList().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<GraphicsProfiles> getParserForType() {
            return PARSER;
        }

        @Override
        public GraphicsProfiles getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @SuppressWarnings({"serial", "unchecked", "rawtypes"})
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder>
                implements GraphicsProfilesOrBuilder {

            private int bitField0_;
            private List<GraphicsProfile> profiles_ = Collections.emptyList();
            private RepeatedFieldBuilderV3<GraphicsProfile, GraphicsProfile.Builder, GraphicsProfileOrBuilder> profilesBuilder_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return GraphicsProfilePublic.internal_static_GraphicsProfiles_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return GraphicsProfilePublic.internal_static_GraphicsProfiles_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                GraphicsProfiles.class, GraphicsProfiles.Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (GraphicsProfiles.alwaysUseFieldBuilders) {
                    getProfilesFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                if (profilesBuilder_ == null) {
                    profiles_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    profilesBuilder_.clear();
                }
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return GraphicsProfilePublic.internal_static_GraphicsProfiles_descriptor;
            }

            @Override
            public GraphicsProfiles getDefaultInstanceForType() {
                return GraphicsProfiles.getDefaultInstance();
            }

            @Override
            public GraphicsProfiles build() {
                GraphicsProfiles result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public GraphicsProfiles buildPartial() {
                GraphicsProfiles result = new GraphicsProfiles(this);
                if (profilesBuilder_ == null) {
                    if ((bitField0_ & 0x00000001) != 0) {
                        profiles_ = Collections.unmodifiableList(profiles_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.profiles_ = profiles_;
                } else {
                    result.profiles_ = profilesBuilder_.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                            int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof GraphicsProfiles) {
                    return mergeFrom((GraphicsProfiles) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(GraphicsProfiles other) {
                if (other == GraphicsProfiles.getDefaultInstance()) {
                    return this;
                }
                if (profilesBuilder_ == null) {
                    if (!other.profiles_.isEmpty()) {
                        if (profiles_.isEmpty()) {
                            profiles_ = other.profiles_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensureProfilesIsMutable();
                            profiles_.addAll(other.profiles_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.profiles_.isEmpty()) {
                        if (profilesBuilder_.isEmpty()) {
                            profilesBuilder_.dispose();
                            profilesBuilder_ = null;
                            profiles_ = other.profiles_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            profilesBuilder_ =
                                    GraphicsProfiles.alwaysUseFieldBuilders
                                            ? getProfilesFieldBuilder() : null;
                        } else {
                            profilesBuilder_.addAllMessages(other.profiles_);
                        }
                    }
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                GraphicsProfiles parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (GraphicsProfiles) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private void ensureProfilesIsMutable() {
                if ((bitField0_ & 0x00000001) == 0) {
                    profiles_ = new ArrayList<GraphicsProfile>(profiles_);
                    bitField0_ |= 0x00000001;
                }
            }

            @Override
            public List<GraphicsProfile> getProfilesList() {
                if (profilesBuilder_ == null) {
                    return Collections.unmodifiableList(profiles_);
                } else {
                    return profilesBuilder_.getMessageList();
                }
            }

            @Override
            public int getProfilesCount() {
                if (profilesBuilder_ == null) {
                    return profiles_.size();
                } else {
                    return profilesBuilder_.getCount();
                }
            }

            @Override
            public GraphicsProfile getProfiles(int index) {
                if (profilesBuilder_ == null) {
                    return profiles_.get(index);
                } else {
                    return profilesBuilder_.getMessage(index);
                }
            }

            public Builder setProfiles(
                    int index, GraphicsProfile value) {
                if (profilesBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureProfilesIsMutable();
                    profiles_.set(index, value);
                    onChanged();
                } else {
                    profilesBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setProfiles(int index,
                                       GraphicsProfile.Builder builderForValue) {
                if (profilesBuilder_ == null) {
                    ensureProfilesIsMutable();
                    profiles_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    profilesBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addProfiles(
                    GraphicsProfile value) {
                if (profilesBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureProfilesIsMutable();
                    profiles_.add(value);
                    onChanged();
                } else {
                    profilesBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addProfiles(int index,
                                       GraphicsProfile value) {
                if (profilesBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureProfilesIsMutable();
                    profiles_.add(index, value);
                    onChanged();
                } else {
                    profilesBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addProfiles(
                    GraphicsProfile.Builder builderForValue) {
                if (profilesBuilder_ == null) {
                    ensureProfilesIsMutable();
                    profiles_.add(builderForValue.build());
                    onChanged();
                } else {
                    profilesBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addProfiles(
                    int index, GraphicsProfile.Builder builderForValue) {
                if (profilesBuilder_ == null) {
                    ensureProfilesIsMutable();
                    profiles_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    profilesBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addAllProfiles(
                    Iterable<? extends GraphicsProfile> values) {
                if (profilesBuilder_ == null) {
                    ensureProfilesIsMutable();
                    AbstractMessageLite.Builder.addAll(
                            values, profiles_);
                    onChanged();
                } else {
                    profilesBuilder_.addAllMessages(values);
                }
                return this;
            }

            public Builder clearProfiles() {
                if (profilesBuilder_ == null) {
                    profiles_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    profilesBuilder_.clear();
                }
                return this;
            }

            public Builder removeProfiles(int index) {
                if (profilesBuilder_ == null) {
                    ensureProfilesIsMutable();
                    profiles_.remove(index);
                    onChanged();
                } else {
                    profilesBuilder_.remove(index);
                }
                return this;
            }

            public GraphicsProfile.Builder getProfilesBuilder(
                    int index) {
                return getProfilesFieldBuilder().getBuilder(index);
            }

            @Override
            public GraphicsProfileOrBuilder getProfilesOrBuilder(
                    int index) {
                if (profilesBuilder_ == null) {
                    return profiles_.get(index);
                } else {
                    return profilesBuilder_.getMessageOrBuilder(index);
                }
            }

            @Override
            public List<? extends GraphicsProfileOrBuilder>
            getProfilesOrBuilderList() {
                if (profilesBuilder_ != null) {
                    return profilesBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(profiles_);
                }
            }

            public GraphicsProfile.Builder
            addProfilesBuilder() {
                return getProfilesFieldBuilder().addBuilder(
                        GraphicsProfile.getDefaultInstance());
            }

            public GraphicsProfile.Builder
            addProfilesBuilder(int index) {
                return getProfilesFieldBuilder().addBuilder(
                        index, GraphicsProfile.getDefaultInstance());
            }

            public List<GraphicsProfile.Builder>
            getProfilesBuilderList() {
                return getProfilesFieldBuilder()
                        .getBuilderList();
            }

            private RepeatedFieldBuilderV3<GraphicsProfile, GraphicsProfile.Builder, GraphicsProfileOrBuilder>
            getProfilesFieldBuilder() {
                if (profilesBuilder_ == null) {
                    profilesBuilder_ = new RepeatedFieldBuilderV3<GraphicsProfile, GraphicsProfile.Builder, GraphicsProfileOrBuilder>(
                            profiles_,
                            (bitField0_ & 0x00000001) != 0,
                            getParentForChildren(),
                            isClean());
                    profiles_ = null;
                }
                return profilesBuilder_;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class GraphicsProfile extends
            GeneratedMessageV3 implements GraphicsProfileOrBuilder {
        public static final int PRIVATEDATA_FIELD_NUMBER = 1;
        public static final int PUBLICSETTINGS_FIELD_NUMBER = 2;
        public static final int API_FIELD_NUMBER = 3;
        private static final long serialVersionUID = 0L;
        private static final GraphicsProfile DEFAULT_INSTANCE;
        private static final Parser<GraphicsProfile>
                PARSER;

        static {
            DEFAULT_INSTANCE = new GraphicsProfile();
            PARSER = new AbstractParser<GraphicsProfile>() {
                @Override
                public GraphicsProfile parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new GraphicsProfile(input, extensionRegistry);
                }
            };
        }

        private byte memoizedIsInitialized = -1;
        private Any privateData_;
        private List<GraphicsProfileBaseMessage> publicSettings_;
        private int api_;

        private GraphicsProfile(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private GraphicsProfile() {
            publicSettings_ = Collections.emptyList();
            api_ = 0;
        }

        @Override
        @SuppressWarnings({"unused"})
        protected Object newInstance(
                GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new GraphicsProfile();
        }

        @Override

        public final UnknownFieldSet
        getUnknownFields() {
            return unknownFields;
        }

        private GraphicsProfile(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutable_bitField0_ = 0;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            Any.Builder subBuilder = null;
                            if (privateData_ != null) {
                                subBuilder = privateData_.toBuilder();
                            }
                            privateData_ = input.readMessage(Any.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(privateData_);
                                privateData_ = subBuilder.buildPartial();
                            }

                            break;
                        }
                        case 18: {
                            if ((mutable_bitField0_ & 0x00000001) == 0) {
                                publicSettings_ = new ArrayList<GraphicsProfileBaseMessage>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            publicSettings_.add(
                                    input.readMessage(GraphicsProfileBaseMessage.parser(), extensionRegistry));
                            break;
                        }
                        case 24: {
                            api_ = input.readEnum();
                            break;
                        }
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 0x00000001) != 0) {
                    publicSettings_ = Collections.unmodifiableList(publicSettings_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return GraphicsProfilePublic.internal_static_GraphicsProfile_descriptor;
        }

        public static GraphicsProfile parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfile parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfile parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfile parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfile parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfile parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfile parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static GraphicsProfile parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static GraphicsProfile parseDelimitedFrom(
                InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static GraphicsProfile parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static GraphicsProfile parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static GraphicsProfile parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(GraphicsProfile prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static GraphicsProfile getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<GraphicsProfile> parser() {
            return PARSER;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GraphicsProfilePublic.internal_static_GraphicsProfile_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GraphicsProfile.class,
                            GraphicsProfile.Builder.class);
        }

        @Override
        public boolean hasPrivateData() {
            return privateData_ != null;
        }

        @Override
        public Any getPrivateData() {
            return privateData_ == null ? Any.getDefaultInstance() : privateData_;
        }

        @Override
        public AnyOrBuilder
        getPrivateDataOrBuilder() {
            return getPrivateData();
        }

        @Override
        public List<GraphicsProfileBaseMessage>
        getPublicSettingsList() {
            return publicSettings_;
        }

        @Override
        public List<? extends GraphicsProfileBaseMessageOrBuilder>
        getPublicSettingsOrBuilderList() {
            return publicSettings_;
        }

        @Override
        public int getPublicSettingsCount() {
            return publicSettings_.size();
        }

        @Override
        public GraphicsProfileBaseMessage getPublicSettings(int index) {
            return publicSettings_.get(index);
        }

        @Override
        public GraphicsProfileBaseMessageOrBuilder getPublicSettingsOrBuilder(
                int index) {
            return publicSettings_.get(index);
        }

        @Override
        public int getApiValue() {
            return api_;
        }

        @Override
        public ApiType getApi() {
            ApiType result = ApiType.valueOf(api_);
            return result == null ? ApiType.UNRECOGNIZED : result;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (privateData_ != null) {
                output.writeMessage(1, getPrivateData());
            }
            for (int i = 0; i < publicSettings_.size(); i++) {
                output.writeMessage(2, publicSettings_.get(i));
            }
            if (api_ != ApiType.GLES.getNumber()) {
                output.writeEnum(3, api_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (privateData_ != null) {
                size += CodedOutputStream
                        .computeMessageSize(1, getPrivateData());
            }
            for (int i = 0; i < publicSettings_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(2, publicSettings_.get(i));
            }
            if (api_ != ApiType.GLES.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(3, api_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof GraphicsProfile)) {
                return super.equals(obj);
            }
            GraphicsProfile other = (GraphicsProfile) obj;

            if (hasPrivateData() != other.hasPrivateData()) {
                return false;
            }
            if (hasPrivateData()) {
                if (!getPrivateData()
                        .equals(other.getPrivateData())) {
                    return false;
                }
            }
            if (!getPublicSettingsList()
                    .equals(other.getPublicSettingsList())) {
                return false;
            }
            if (api_ != other.api_) {
                return false;
            }
            if (!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasPrivateData()) {
                hash = (37 * hash) + PRIVATEDATA_FIELD_NUMBER;
                hash = (53 * hash) + getPrivateData().hashCode();
            }
            if (getPublicSettingsCount() > 0) {
                hash = (37 * hash) + PUBLICSETTINGS_FIELD_NUMBER;
                hash = (53 * hash) + getPublicSettingsList().hashCode();
            }
            hash = (37 * hash) + API_FIELD_NUMBER;
            hash = (53 * hash) + api_;
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<GraphicsProfile> getParserForType() {
            return PARSER;
        }

        @Override
        public GraphicsProfile getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @SuppressWarnings({"serial", "unchecked", "rawtypes"})
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder>
                implements GraphicsProfileOrBuilder {

            private int bitField0_;
            private Any privateData_;
            private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> privateDataBuilder_;
            private List<GraphicsProfileBaseMessage> publicSettings_ = Collections.emptyList();
            private RepeatedFieldBuilderV3<GraphicsProfileBaseMessage, GraphicsProfileBaseMessage.Builder, GraphicsProfileBaseMessageOrBuilder> publicSettingsBuilder_;
            private int api_ = 0;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return GraphicsProfilePublic.internal_static_GraphicsProfile_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return GraphicsProfilePublic.internal_static_GraphicsProfile_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                GraphicsProfile.class, GraphicsProfile.Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (GraphicsProfile.alwaysUseFieldBuilders) {
                    getPublicSettingsFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                if (privateDataBuilder_ == null) {
                    privateData_ = null;
                } else {
                    privateData_ = null;
                    privateDataBuilder_ = null;
                }
                if (publicSettingsBuilder_ == null) {
                    publicSettings_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    publicSettingsBuilder_.clear();
                }
                api_ = 0;

                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return GraphicsProfilePublic.internal_static_GraphicsProfile_descriptor;
            }

            @Override
            public GraphicsProfile getDefaultInstanceForType() {
                return GraphicsProfile.getDefaultInstance();
            }

            @Override
            public GraphicsProfile build() {
                GraphicsProfile result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public GraphicsProfile buildPartial() {
                GraphicsProfile result = new GraphicsProfile(this);
                if (privateDataBuilder_ == null) {
                    result.privateData_ = privateData_;
                } else {
                    result.privateData_ = privateDataBuilder_.build();
                }
                if (publicSettingsBuilder_ == null) {
                    if ((bitField0_ & 0x00000001) != 0) {
                        publicSettings_ = Collections.unmodifiableList(publicSettings_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.publicSettings_ = publicSettings_;
                } else {
                    result.publicSettings_ = publicSettingsBuilder_.build();
                }
                result.api_ = api_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                            int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof GraphicsProfile) {
                    return mergeFrom((GraphicsProfile) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(GraphicsProfile other) {
                if (other == GraphicsProfile.getDefaultInstance()) {
                    return this;
                }
                if (other.hasPrivateData()) {
                    mergePrivateData(other.getPrivateData());
                }
                if (publicSettingsBuilder_ == null) {
                    if (!other.publicSettings_.isEmpty()) {
                        if (publicSettings_.isEmpty()) {
                            publicSettings_ = other.publicSettings_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensurePublicSettingsIsMutable();
                            publicSettings_.addAll(other.publicSettings_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.publicSettings_.isEmpty()) {
                        if (publicSettingsBuilder_.isEmpty()) {
                            publicSettingsBuilder_.dispose();
                            publicSettingsBuilder_ = null;
                            publicSettings_ = other.publicSettings_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            publicSettingsBuilder_ =
                                    GraphicsProfile.alwaysUseFieldBuilders
                                            ? getPublicSettingsFieldBuilder() : null;
                        } else {
                            publicSettingsBuilder_.addAllMessages(other.publicSettings_);
                        }
                    }
                }
                if (other.api_ != 0) {
                    setApiValue(other.getApiValue());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                GraphicsProfile parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (GraphicsProfile) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public boolean hasPrivateData() {
                return privateDataBuilder_ != null || privateData_ != null;
            }

            @Override
            public Any getPrivateData() {
                if (privateDataBuilder_ == null) {
                    return privateData_ == null ? Any.getDefaultInstance() : privateData_;
                } else {
                    return privateDataBuilder_.getMessage();
                }
            }

            public Builder setPrivateData(Any value) {
                if (privateDataBuilder_ == null) {
                    Objects.requireNonNull(value);
                    privateData_ = value;
                    onChanged();
                } else {
                    privateDataBuilder_.setMessage(value);
                }

                return this;
            }

            public Builder setPrivateData(
                    Any.Builder builderForValue) {
                if (privateDataBuilder_ == null) {
                    privateData_ = builderForValue.build();
                    onChanged();
                } else {
                    privateDataBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public Builder mergePrivateData(Any value) {
                if (privateDataBuilder_ == null) {
                    if (privateData_ != null) {
                        privateData_ =
                                Any.newBuilder(privateData_).mergeFrom(value).buildPartial();
                    } else {
                        privateData_ = value;
                    }
                    onChanged();
                } else {
                    privateDataBuilder_.mergeFrom(value);
                }

                return this;
            }

            public Builder clearPrivateData() {
                if (privateDataBuilder_ == null) {
                    privateData_ = null;
                    onChanged();
                } else {
                    privateData_ = null;
                    privateDataBuilder_ = null;
                }

                return this;
            }

            public Any.Builder
            getPrivateDataBuilder() {

                onChanged();
                return getPrivateDataFieldBuilder().getBuilder();
            }

            @Override
            public AnyOrBuilder
            getPrivateDataOrBuilder() {
                if (privateDataBuilder_ != null) {
                    return privateDataBuilder_.getMessageOrBuilder();
                } else {
                    return privateData_ == null ?
                            Any.getDefaultInstance() : privateData_;
                }
            }

            private SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder>
            getPrivateDataFieldBuilder() {
                if (privateDataBuilder_ == null) {
                    privateDataBuilder_ = new SingleFieldBuilderV3<Any, Any.Builder, AnyOrBuilder>(
                            getPrivateData(),
                            getParentForChildren(),
                            isClean());
                    privateData_ = null;
                }
                return privateDataBuilder_;
            }

            private void ensurePublicSettingsIsMutable() {
                if ((bitField0_ & 0x00000001) == 0) {
                    publicSettings_ = new ArrayList<GraphicsProfileBaseMessage>(publicSettings_);
                    bitField0_ |= 0x00000001;
                }
            }

            @Override
            public List<GraphicsProfileBaseMessage> getPublicSettingsList() {
                if (publicSettingsBuilder_ == null) {
                    return Collections.unmodifiableList(publicSettings_);
                } else {
                    return publicSettingsBuilder_.getMessageList();
                }
            }

            @Override
            public int getPublicSettingsCount() {
                if (publicSettingsBuilder_ == null) {
                    return publicSettings_.size();
                } else {
                    return publicSettingsBuilder_.getCount();
                }
            }

            @Override
            public GraphicsProfileBaseMessage getPublicSettings(int index) {
                if (publicSettingsBuilder_ == null) {
                    return publicSettings_.get(index);
                } else {
                    return publicSettingsBuilder_.getMessage(index);
                }
            }

            public Builder setPublicSettings(
                    int index, GraphicsProfileBaseMessage value) {
                if (publicSettingsBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensurePublicSettingsIsMutable();
                    publicSettings_.set(index, value);
                    onChanged();
                } else {
                    publicSettingsBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setPublicSettings(int index,
                                             GraphicsProfileBaseMessage.Builder builderForValue) {
                if (publicSettingsBuilder_ == null) {
                    ensurePublicSettingsIsMutable();
                    publicSettings_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    publicSettingsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addPublicSettings(
                    GraphicsProfileBaseMessage value) {
                if (publicSettingsBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensurePublicSettingsIsMutable();
                    publicSettings_.add(value);
                    onChanged();
                } else {
                    publicSettingsBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addPublicSettings(int index,
                                             GraphicsProfileBaseMessage value) {
                if (publicSettingsBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensurePublicSettingsIsMutable();
                    publicSettings_.add(index, value);
                    onChanged();
                } else {
                    publicSettingsBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addPublicSettings(
                    GraphicsProfileBaseMessage.Builder builderForValue) {
                if (publicSettingsBuilder_ == null) {
                    ensurePublicSettingsIsMutable();
                    publicSettings_.add(builderForValue.build());
                    onChanged();
                } else {
                    publicSettingsBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addPublicSettings(
                    int index, GraphicsProfileBaseMessage.Builder builderForValue) {
                if (publicSettingsBuilder_ == null) {
                    ensurePublicSettingsIsMutable();
                    publicSettings_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    publicSettingsBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addAllPublicSettings(
                    Iterable<? extends GraphicsProfileBaseMessage> values) {
                if (publicSettingsBuilder_ == null) {
                    ensurePublicSettingsIsMutable();
                    AbstractMessageLite.Builder.addAll(
                            values, publicSettings_);
                    onChanged();
                } else {
                    publicSettingsBuilder_.addAllMessages(values);
                }
                return this;
            }

            public Builder clearPublicSettings() {
                if (publicSettingsBuilder_ == null) {
                    publicSettings_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    publicSettingsBuilder_.clear();
                }
                return this;
            }

            public Builder removePublicSettings(int index) {
                if (publicSettingsBuilder_ == null) {
                    ensurePublicSettingsIsMutable();
                    publicSettings_.remove(index);
                    onChanged();
                } else {
                    publicSettingsBuilder_.remove(index);
                }
                return this;
            }

            public GraphicsProfileBaseMessage.Builder getPublicSettingsBuilder(
                    int index) {
                return getPublicSettingsFieldBuilder().getBuilder(index);
            }

            @Override
            public GraphicsProfileBaseMessageOrBuilder getPublicSettingsOrBuilder(
                    int index) {
                if (publicSettingsBuilder_ == null) {
                    return publicSettings_.get(index);
                } else {
                    return publicSettingsBuilder_.getMessageOrBuilder(index);
                }
            }

            @Override
            public List<? extends GraphicsProfileBaseMessageOrBuilder>
            getPublicSettingsOrBuilderList() {
                if (publicSettingsBuilder_ != null) {
                    return publicSettingsBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(publicSettings_);
                }
            }

            public GraphicsProfileBaseMessage.Builder
            addPublicSettingsBuilder() {
                return getPublicSettingsFieldBuilder().addBuilder(
                        GraphicsProfileBaseMessage.getDefaultInstance());
            }

            public GraphicsProfileBaseMessage.Builder
            addPublicSettingsBuilder(int index) {
                return getPublicSettingsFieldBuilder().addBuilder(
                        index, GraphicsProfileBaseMessage.getDefaultInstance());
            }

            public List<GraphicsProfileBaseMessage.Builder>
            getPublicSettingsBuilderList() {
                return getPublicSettingsFieldBuilder()
                        .getBuilderList();
            }

            private RepeatedFieldBuilderV3<GraphicsProfileBaseMessage, GraphicsProfileBaseMessage.Builder, GraphicsProfileBaseMessageOrBuilder>
            getPublicSettingsFieldBuilder() {
                if (publicSettingsBuilder_ == null) {
                    publicSettingsBuilder_ = new RepeatedFieldBuilderV3<GraphicsProfileBaseMessage, GraphicsProfileBaseMessage.Builder, GraphicsProfileBaseMessageOrBuilder>(
                            publicSettings_,
                            (bitField0_ & 0x00000001) != 0,
                            getParentForChildren(),
                            isClean());
                    publicSettings_ = null;
                }
                return publicSettingsBuilder_;
            }

            @Override
            public int getApiValue() {
                return api_;
            }

            public Builder setApiValue(int value) {
                api_ = value;
                onChanged();
                return this;
            }

            @Override
            public ApiType getApi() {
                ApiType result = ApiType.valueOf(api_);
                return result == null ? ApiType.UNRECOGNIZED : result;
            }

            public Builder setApi(ApiType value) {
                Objects.requireNonNull(value);

                api_ = value.getNumber();
                onChanged();
                return this;
            }

            public Builder clearApi() {

                api_ = 0;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class GraphicsProfileBaseMessage extends
            GeneratedMessageV3 implements GraphicsProfileBaseMessageOrBuilder {
        public static final int INTERNALSSETTINGNAME_FIELD_NUMBER = 1;
        public static final int VALUE_FIELD_NUMBER = 2;
        public static final int GPUID_FIELD_NUMBER = 3;
        public static final int VALIDVERSIONRANGES_FIELD_NUMBER = 4;
        private static final long serialVersionUID = 0L;
        private static final GraphicsProfileBaseMessage DEFAULT_INSTANCE;
        private static final Parser<GraphicsProfileBaseMessage>
                PARSER;

        static {
            DEFAULT_INSTANCE = new GraphicsProfileBaseMessage();
            PARSER = new AbstractParser<GraphicsProfileBaseMessage>() {
                @Override
                public GraphicsProfileBaseMessage parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new GraphicsProfileBaseMessage(input, extensionRegistry);
                }
            };
        }

        private int gpuIdMemoizedSerializedSize = -1;
        private byte memoizedIsInitialized = -1;
        private volatile Object internalSsettingName_;
        private volatile Object value_;
        private Internal.IntList gpuId_;
        private List<VersionRange> validVersionRanges_;

        private GraphicsProfileBaseMessage(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private GraphicsProfileBaseMessage() {
            internalSsettingName_ = "";
            value_ = "";
            gpuId_ = emptyIntList();
            validVersionRanges_ = Collections.emptyList();
        }

        @Override
        @SuppressWarnings({"unused"})
        protected Object newInstance(
                GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new GraphicsProfileBaseMessage();
        }

        @Override

        public final UnknownFieldSet
        getUnknownFields() {
            return unknownFields;
        }

        private GraphicsProfileBaseMessage(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutable_bitField0_ = 0;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            String s = input.readStringRequireUtf8();

                            internalSsettingName_ = s;
                            break;
                        }
                        case 18: {
                            String s = input.readStringRequireUtf8();

                            value_ = s;
                            break;
                        }
                        case 24: {
                            if ((mutable_bitField0_ & 0x00000001) == 0) {
                                gpuId_ = newIntList();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            gpuId_.addInt(input.readUInt32());
                            break;
                        }
                        case 26: {
                            int length = input.readRawVarint32();
                            int limit = input.pushLimit(length);
                            if (((mutable_bitField0_ & 0x00000001) == 0) && input.getBytesUntilLimit() > 0) {
                                gpuId_ = newIntList();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                gpuId_.addInt(input.readUInt32());
                            }
                            input.popLimit(limit);
                            break;
                        }
                        case 34: {
                            if ((mutable_bitField0_ & 0x00000002) == 0) {
                                validVersionRanges_ = new ArrayList<VersionRange>();
                                mutable_bitField0_ |= 0x00000002;
                            }
                            validVersionRanges_.add(
                                    input.readMessage(VersionRange.parser(), extensionRegistry));
                            break;
                        }
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 0x00000001) != 0) {
                    gpuId_.makeImmutable();
                }
                if ((mutable_bitField0_ & 0x00000002) != 0) {
                    validVersionRanges_ = Collections.unmodifiableList(validVersionRanges_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return GraphicsProfilePublic.internal_static_GraphicsProfileBaseMessage_descriptor;
        }

        public static GraphicsProfileBaseMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static GraphicsProfileBaseMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static GraphicsProfileBaseMessage parseDelimitedFrom(
                InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static GraphicsProfileBaseMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static GraphicsProfileBaseMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(GraphicsProfileBaseMessage prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static GraphicsProfileBaseMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<GraphicsProfileBaseMessage> parser() {
            return PARSER;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GraphicsProfilePublic.internal_static_GraphicsProfileBaseMessage_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GraphicsProfileBaseMessage.class,
                            GraphicsProfileBaseMessage.Builder.class);
        }

        @Override
        public String getInternalSsettingName() {
            Object ref = internalSsettingName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                internalSsettingName_ = s;
                return s;
            }
        }

        @Override
        public ByteString getInternalSsettingNameBytes() {
            Object ref = internalSsettingName_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                internalSsettingName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public String getValue() {
            Object ref = value_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                value_ = s;
                return s;
            }
        }

        @Override
        public ByteString getValueBytes() {
            Object ref = value_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                value_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        public List<Integer>
        getGpuIdList() {
            return gpuId_;
        }

        @Override
        public int getGpuIdCount() {
            return gpuId_.size();
        }

        @Override
        public int getGpuId(int index) {
            return gpuId_.getInt(index);
        }

        @Override
        public List<VersionRange>
        getValidVersionRangesList() {
            return validVersionRanges_;
        }

        @Override
        public List<? extends VersionRangeOrBuilder>
        getValidVersionRangesOrBuilderList() {
            return validVersionRanges_;
        }

        @Override
        public int getValidVersionRangesCount() {
            return validVersionRanges_.size();
        }

        @Override
        public VersionRange getValidVersionRanges(int index) {
            return validVersionRanges_.get(index);
        }

        @Override
        public VersionRangeOrBuilder getValidVersionRangesOrBuilder(
                int index) {
            return validVersionRanges_.get(index);
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (!getInternalSsettingNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, internalSsettingName_);
            }
            if (!getValueBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, value_);
            }
            if (getGpuIdList().size() > 0) {
                output.writeUInt32NoTag(26);
                output.writeUInt32NoTag(gpuIdMemoizedSerializedSize);
            }
            for (int i = 0; i < gpuId_.size(); i++) {
                output.writeUInt32NoTag(gpuId_.getInt(i));
            }
            for (int i = 0; i < validVersionRanges_.size(); i++) {
                output.writeMessage(4, validVersionRanges_.get(i));
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!getInternalSsettingNameBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, internalSsettingName_);
            }
            if (!getValueBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, value_);
            }
            {
                int dataSize = 0;
                for (int i = 0; i < gpuId_.size(); i++) {
                    dataSize += CodedOutputStream
                            .computeUInt32SizeNoTag(gpuId_.getInt(i));
                }
                size += dataSize;
                if (!getGpuIdList().isEmpty()) {
                    size += 1;
                    size += CodedOutputStream
                            .computeInt32SizeNoTag(dataSize);
                }
                gpuIdMemoizedSerializedSize = dataSize;
            }
            for (int i = 0; i < validVersionRanges_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(4, validVersionRanges_.get(i));
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof GraphicsProfileBaseMessage)) {
                return super.equals(obj);
            }
            GraphicsProfileBaseMessage other = (GraphicsProfileBaseMessage) obj;

            if (!getInternalSsettingName()
                    .equals(other.getInternalSsettingName())) {
                return false;
            }
            if (!getValue()
                    .equals(other.getValue())) {
                return false;
            }
            if (!getGpuIdList()
                    .equals(other.getGpuIdList())) {
                return false;
            }
            if (!getValidVersionRangesList()
                    .equals(other.getValidVersionRangesList())) {
                return false;
            }
            if (!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + INTERNALSSETTINGNAME_FIELD_NUMBER;
            hash = (53 * hash) + getInternalSsettingName().hashCode();
            hash = (37 * hash) + VALUE_FIELD_NUMBER;
            hash = (53 * hash) + getValue().hashCode();
            if (getGpuIdCount() > 0) {
                hash = (37 * hash) + GPUID_FIELD_NUMBER;
                hash = (53 * hash) + getGpuIdList().hashCode();
            }
            if (getValidVersionRangesCount() > 0) {
                hash = (37 * hash) + VALIDVERSIONRANGES_FIELD_NUMBER;
                hash = (53 * hash) + getValidVersionRangesList().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<GraphicsProfileBaseMessage> getParserForType() {
            return PARSER;
        }

        @Override
        public GraphicsProfileBaseMessage getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @SuppressWarnings({"serial", "unchecked", "rawtypes"})
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder>
                implements GraphicsProfileBaseMessageOrBuilder {

            private int bitField0_;
            private Object internalSsettingName_ = "";
            private Object value_ = "";
            private Internal.IntList gpuId_ = emptyIntList();
            private List<VersionRange> validVersionRanges_ = Collections.emptyList();
            private RepeatedFieldBuilderV3<VersionRange, VersionRange.Builder, VersionRangeOrBuilder> validVersionRangesBuilder_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return GraphicsProfilePublic.internal_static_GraphicsProfileBaseMessage_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return GraphicsProfilePublic.internal_static_GraphicsProfileBaseMessage_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                GraphicsProfileBaseMessage.class, GraphicsProfileBaseMessage.Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (GraphicsProfileBaseMessage.alwaysUseFieldBuilders) {
                    getValidVersionRangesFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                internalSsettingName_ = "";

                value_ = "";

                gpuId_ = emptyIntList();
                bitField0_ = (bitField0_ & ~0x00000001);
                if (validVersionRangesBuilder_ == null) {
                    validVersionRanges_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    validVersionRangesBuilder_.clear();
                }
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return GraphicsProfilePublic.internal_static_GraphicsProfileBaseMessage_descriptor;
            }

            @Override
            public GraphicsProfileBaseMessage getDefaultInstanceForType() {
                return GraphicsProfileBaseMessage.getDefaultInstance();
            }

            @Override
            public GraphicsProfileBaseMessage build() {
                GraphicsProfileBaseMessage result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public GraphicsProfileBaseMessage buildPartial() {
                GraphicsProfileBaseMessage result = new GraphicsProfileBaseMessage(this);
                result.internalSsettingName_ = internalSsettingName_;
                result.value_ = value_;
                if ((bitField0_ & 0x00000001) != 0) {
                    gpuId_.makeImmutable();
                    bitField0_ = (bitField0_ & ~0x00000001);
                }
                result.gpuId_ = gpuId_;
                if (validVersionRangesBuilder_ == null) {
                    if ((bitField0_ & 0x00000002) != 0) {
                        validVersionRanges_ = Collections.unmodifiableList(validVersionRanges_);
                        bitField0_ = (bitField0_ & ~0x00000002);
                    }
                    result.validVersionRanges_ = validVersionRanges_;
                } else {
                    result.validVersionRanges_ = validVersionRangesBuilder_.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                            int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof GraphicsProfileBaseMessage) {
                    return mergeFrom((GraphicsProfileBaseMessage) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(GraphicsProfileBaseMessage other) {
                if (other == GraphicsProfileBaseMessage.getDefaultInstance()) {
                    return this;
                }
                if (!other.getInternalSsettingName().isEmpty()) {
                    internalSsettingName_ = other.internalSsettingName_;

                    onChanged();
                }
                if (!other.getValue().isEmpty()) {
                    value_ = other.value_;

                    onChanged();
                }
                if (!other.gpuId_.isEmpty()) {
                    if (gpuId_.isEmpty()) {
                        gpuId_ = other.gpuId_;
                        bitField0_ = (bitField0_ & ~0x00000001);
                    } else {
                        ensureGpuIdIsMutable();
                        gpuId_.addAll(other.gpuId_);
                    }
                    onChanged();
                }
                if (validVersionRangesBuilder_ == null) {
                    if (!other.validVersionRanges_.isEmpty()) {
                        if (validVersionRanges_.isEmpty()) {
                            validVersionRanges_ = other.validVersionRanges_;
                            bitField0_ = (bitField0_ & ~0x00000002);
                        } else {
                            ensureValidVersionRangesIsMutable();
                            validVersionRanges_.addAll(other.validVersionRanges_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.validVersionRanges_.isEmpty()) {
                        if (validVersionRangesBuilder_.isEmpty()) {
                            validVersionRangesBuilder_.dispose();
                            validVersionRangesBuilder_ = null;
                            validVersionRanges_ = other.validVersionRanges_;
                            bitField0_ = (bitField0_ & ~0x00000002);
                            validVersionRangesBuilder_ =
                                    GraphicsProfileBaseMessage.alwaysUseFieldBuilders
                                            ? getValidVersionRangesFieldBuilder() : null;
                        } else {
                            validVersionRangesBuilder_.addAllMessages(other.validVersionRanges_);
                        }
                    }
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                GraphicsProfileBaseMessage parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (GraphicsProfileBaseMessage) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public String getInternalSsettingName() {
                Object ref = internalSsettingName_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    internalSsettingName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getInternalSsettingNameBytes() {
                Object ref = internalSsettingName_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    internalSsettingName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setInternalSsettingName(
                    String value) {
                Objects.requireNonNull(value);

                internalSsettingName_ = value;
                onChanged();
                return this;
            }

            public Builder clearInternalSsettingName() {

                internalSsettingName_ = getDefaultInstance().getInternalSsettingName();
                onChanged();
                return this;
            }

            public Builder setInternalSsettingNameBytes(
                    ByteString value) {
                Objects.requireNonNull(value);
                checkByteStringIsUtf8(value);

                internalSsettingName_ = value;
                onChanged();
                return this;
            }

            @Override
            public String getValue() {
                Object ref = value_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    value_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getValueBytes() {
                Object ref = value_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    value_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setValue(
                    String value) {
                Objects.requireNonNull(value);

                value_ = value;
                onChanged();
                return this;
            }

            public Builder clearValue() {

                value_ = getDefaultInstance().getValue();
                onChanged();
                return this;
            }

            public Builder setValueBytes(
                    ByteString value) {
                Objects.requireNonNull(value);
                checkByteStringIsUtf8(value);

                value_ = value;
                onChanged();
                return this;
            }

            private void ensureGpuIdIsMutable() {
                if ((bitField0_ & 0x00000001) == 0) {
                    gpuId_ = mutableCopy(gpuId_);
                    bitField0_ |= 0x00000001;
                }
            }

            @Override
            public List<Integer>
            getGpuIdList() {
                return (bitField0_ & 0x00000001) != 0 ? Collections.unmodifiableList(gpuId_) : gpuId_;
            }

            @Override
            public int getGpuIdCount() {
                return gpuId_.size();
            }

            @Override
            public int getGpuId(int index) {
                return gpuId_.getInt(index);
            }

            public Builder setGpuId(
                    int index, int value) {
                ensureGpuIdIsMutable();
                gpuId_.setInt(index, value);
                onChanged();
                return this;
            }

            public Builder addGpuId(int value) {
                ensureGpuIdIsMutable();
                gpuId_.addInt(value);
                onChanged();
                return this;
            }

            public Builder addAllGpuId(
                    Iterable<? extends Integer> values) {
                ensureGpuIdIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, gpuId_);
                onChanged();
                return this;
            }

            public Builder clearGpuId() {
                gpuId_ = emptyIntList();
                bitField0_ = (bitField0_ & ~0x00000001);
                onChanged();
                return this;
            }

            private void ensureValidVersionRangesIsMutable() {
                if ((bitField0_ & 0x00000002) == 0) {
                    validVersionRanges_ = new ArrayList<VersionRange>(validVersionRanges_);
                    bitField0_ |= 0x00000002;
                }
            }

            @Override
            public List<VersionRange> getValidVersionRangesList() {
                if (validVersionRangesBuilder_ == null) {
                    return Collections.unmodifiableList(validVersionRanges_);
                } else {
                    return validVersionRangesBuilder_.getMessageList();
                }
            }

            @Override
            public int getValidVersionRangesCount() {
                if (validVersionRangesBuilder_ == null) {
                    return validVersionRanges_.size();
                } else {
                    return validVersionRangesBuilder_.getCount();
                }
            }

            @Override
            public VersionRange getValidVersionRanges(int index) {
                if (validVersionRangesBuilder_ == null) {
                    return validVersionRanges_.get(index);
                } else {
                    return validVersionRangesBuilder_.getMessage(index);
                }
            }

            public Builder setValidVersionRanges(
                    int index, VersionRange value) {
                if (validVersionRangesBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureValidVersionRangesIsMutable();
                    validVersionRanges_.set(index, value);
                    onChanged();
                } else {
                    validVersionRangesBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setValidVersionRanges(int index,
                                                 VersionRange.Builder builderForValue) {
                if (validVersionRangesBuilder_ == null) {
                    ensureValidVersionRangesIsMutable();
                    validVersionRanges_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    validVersionRangesBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addValidVersionRanges(
                    VersionRange value) {
                if (validVersionRangesBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureValidVersionRangesIsMutable();
                    validVersionRanges_.add(value);
                    onChanged();
                } else {
                    validVersionRangesBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addValidVersionRanges(int index,
                                                 VersionRange value) {
                if (validVersionRangesBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureValidVersionRangesIsMutable();
                    validVersionRanges_.add(index, value);
                    onChanged();
                } else {
                    validVersionRangesBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addValidVersionRanges(
                    VersionRange.Builder builderForValue) {
                if (validVersionRangesBuilder_ == null) {
                    ensureValidVersionRangesIsMutable();
                    validVersionRanges_.add(builderForValue.build());
                    onChanged();
                } else {
                    validVersionRangesBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addValidVersionRanges(
                    int index, VersionRange.Builder builderForValue) {
                if (validVersionRangesBuilder_ == null) {
                    ensureValidVersionRangesIsMutable();
                    validVersionRanges_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    validVersionRangesBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addAllValidVersionRanges(
                    Iterable<? extends VersionRange> values) {
                if (validVersionRangesBuilder_ == null) {
                    ensureValidVersionRangesIsMutable();
                    AbstractMessageLite.Builder.addAll(
                            values, validVersionRanges_);
                    onChanged();
                } else {
                    validVersionRangesBuilder_.addAllMessages(values);
                }
                return this;
            }

            public Builder clearValidVersionRanges() {
                if (validVersionRangesBuilder_ == null) {
                    validVersionRanges_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000002);
                    onChanged();
                } else {
                    validVersionRangesBuilder_.clear();
                }
                return this;
            }

            public Builder removeValidVersionRanges(int index) {
                if (validVersionRangesBuilder_ == null) {
                    ensureValidVersionRangesIsMutable();
                    validVersionRanges_.remove(index);
                    onChanged();
                } else {
                    validVersionRangesBuilder_.remove(index);
                }
                return this;
            }

            public VersionRange.Builder getValidVersionRangesBuilder(
                    int index) {
                return getValidVersionRangesFieldBuilder().getBuilder(index);
            }

            @Override
            public VersionRangeOrBuilder getValidVersionRangesOrBuilder(
                    int index) {
                if (validVersionRangesBuilder_ == null) {
                    return validVersionRanges_.get(index);
                } else {
                    return validVersionRangesBuilder_.getMessageOrBuilder(index);
                }
            }

            @Override
            public List<? extends VersionRangeOrBuilder>
            getValidVersionRangesOrBuilderList() {
                if (validVersionRangesBuilder_ != null) {
                    return validVersionRangesBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(validVersionRanges_);
                }
            }

            public VersionRange.Builder
            addValidVersionRangesBuilder() {
                return getValidVersionRangesFieldBuilder().addBuilder(
                        VersionRange.getDefaultInstance());
            }

            public VersionRange.Builder
            addValidVersionRangesBuilder(int index) {
                return getValidVersionRangesFieldBuilder().addBuilder(
                        index, VersionRange.getDefaultInstance());
            }

            public List<VersionRange.Builder>
            getValidVersionRangesBuilderList() {
                return getValidVersionRangesFieldBuilder()
                        .getBuilderList();
            }

            private RepeatedFieldBuilderV3<VersionRange, VersionRange.Builder, VersionRangeOrBuilder>
            getValidVersionRangesFieldBuilder() {
                if (validVersionRangesBuilder_ == null) {
                    validVersionRangesBuilder_ = new RepeatedFieldBuilderV3<VersionRange, VersionRange.Builder, VersionRangeOrBuilder>(
                            validVersionRanges_,
                            (bitField0_ & 0x00000002) != 0,
                            getParentForChildren(),
                            isClean());
                    validVersionRanges_ = null;
                }
                return validVersionRangesBuilder_;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class VersionRange extends
            GeneratedMessageV3 implements VersionRangeOrBuilder {
        public static final int VERSIONS_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0L;
        private static final VersionRange DEFAULT_INSTANCE;
        private static final Parser<VersionRange>
                PARSER;

        static {
            DEFAULT_INSTANCE = new VersionRange();
            PARSER = new AbstractParser<VersionRange>() {
                @Override
                public VersionRange parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new VersionRange(input, extensionRegistry);
                }
            };
        }

        private byte memoizedIsInitialized = -1;
        private List<VersionCondition> versions_;

        private VersionRange(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private VersionRange() {
            versions_ = Collections.emptyList();
        }

        @Override
        @SuppressWarnings({"unused"})
        protected Object newInstance(
                GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new VersionRange();
        }

        @Override

        public final UnknownFieldSet
        getUnknownFields() {
            return unknownFields;
        }

        private VersionRange(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutable_bitField0_ = 0;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            if ((mutable_bitField0_ & 0x00000001) == 0) {
                                versions_ = new ArrayList<VersionCondition>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            versions_.add(
                                    input.readMessage(VersionCondition.parser(), extensionRegistry));
                            break;
                        }
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 0x00000001) != 0) {
                    versions_ = Collections.unmodifiableList(versions_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return GraphicsProfilePublic.internal_static_VersionRange_descriptor;
        }

        public static VersionRange parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VersionRange parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VersionRange parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VersionRange parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VersionRange parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static VersionRange parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static VersionRange parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static VersionRange parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static VersionRange parseDelimitedFrom(
                InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static VersionRange parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static VersionRange parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static VersionRange parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(VersionRange prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static VersionRange getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<VersionRange> parser() {
            return PARSER;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return GraphicsProfilePublic.internal_static_VersionRange_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            VersionRange.class, VersionRange.Builder.class);
        }

        @Override
        public List<VersionCondition>
        getVersionsList() {
            return versions_;
        }

        @Override
        public List<? extends VersionConditionOrBuilder>
        getVersionsOrBuilderList() {
            return versions_;
        }

        @Override
        public int getVersionsCount() {
            return versions_.size();
        }

        @Override
        public VersionCondition getVersions(int index) {
            return versions_.get(index);
        }

        @Override
        public VersionConditionOrBuilder getVersionsOrBuilder(
                int index) {
            return versions_.get(index);
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            for (int i = 0; i < versions_.size(); i++) {
                output.writeMessage(1, versions_.get(i));
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            for (int i = 0; i < versions_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(1, versions_.get(i));
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof VersionRange)) {
                return super.equals(obj);
            }
            VersionRange other = (VersionRange) obj;

            if (!getVersionsList()
                    .equals(other.getVersionsList())) {
                return false;
            }
            if (!unknownFields.equals(other.unknownFields)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (getVersionsCount() > 0) {
                hash = (37 * hash) + VERSIONS_FIELD_NUMBER;
                hash = (53 * hash) + getVersionsList().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<VersionRange> getParserForType() {
            return PARSER;
        }

        @Override
        public VersionRange getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @SuppressWarnings({"serial", "unchecked", "rawtypes"})
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder>
                implements VersionRangeOrBuilder {

            private int bitField0_;
            private List<VersionCondition> versions_ = Collections.emptyList();
            private RepeatedFieldBuilderV3<VersionCondition, VersionCondition.Builder, VersionConditionOrBuilder> versionsBuilder_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return GraphicsProfilePublic.internal_static_VersionRange_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return GraphicsProfilePublic.internal_static_VersionRange_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                VersionRange.class, VersionRange.Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (VersionRange.alwaysUseFieldBuilders) {
                    getVersionsFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                if (versionsBuilder_ == null) {
                    versions_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    versionsBuilder_.clear();
                }
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return GraphicsProfilePublic.internal_static_VersionRange_descriptor;
            }

            @Override
            public VersionRange getDefaultInstanceForType() {
                return VersionRange.getDefaultInstance();
            }

            @Override
            public VersionRange build() {
                VersionRange result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public VersionRange buildPartial() {
                VersionRange result = new VersionRange(this);
                if (versionsBuilder_ == null) {
                    if ((bitField0_ & 0x00000001) != 0) {
                        versions_ = Collections.unmodifiableList(versions_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.versions_ = versions_;
                } else {
                    result.versions_ = versionsBuilder_.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                            int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof VersionRange) {
                    return mergeFrom((VersionRange) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(VersionRange other) {
                if (other == VersionRange.getDefaultInstance()) {
                    return this;
                }
                if (versionsBuilder_ == null) {
                    if (!other.versions_.isEmpty()) {
                        if (versions_.isEmpty()) {
                            versions_ = other.versions_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensureVersionsIsMutable();
                            versions_.addAll(other.versions_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.versions_.isEmpty()) {
                        if (versionsBuilder_.isEmpty()) {
                            versionsBuilder_.dispose();
                            versionsBuilder_ = null;
                            versions_ = other.versions_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            versionsBuilder_ =
                                    VersionRange.alwaysUseFieldBuilders
                                            ? getVersionsFieldBuilder() : null;
                        } else {
                            versionsBuilder_.addAllMessages(other.versions_);
                        }
                    }
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                VersionRange parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (VersionRange) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private void ensureVersionsIsMutable() {
                if ((bitField0_ & 0x00000001) == 0) {
                    versions_ = new ArrayList<VersionCondition>(versions_);
                    bitField0_ |= 0x00000001;
                }
            }

            @Override
            public List<VersionCondition> getVersionsList() {
                if (versionsBuilder_ == null) {
                    return Collections.unmodifiableList(versions_);
                } else {
                    return versionsBuilder_.getMessageList();
                }
            }

            @Override
            public int getVersionsCount() {
                if (versionsBuilder_ == null) {
                    return versions_.size();
                } else {
                    return versionsBuilder_.getCount();
                }
            }

            @Override
            public VersionCondition getVersions(int index) {
                if (versionsBuilder_ == null) {
                    return versions_.get(index);
                } else {
                    return versionsBuilder_.getMessage(index);
                }
            }

            public Builder setVersions(
                    int index, VersionCondition value) {
                if (versionsBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureVersionsIsMutable();
                    versions_.set(index, value);
                    onChanged();
                } else {
                    versionsBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setVersions(int index,
                                       VersionCondition.Builder builderForValue) {
                if (versionsBuilder_ == null) {
                    ensureVersionsIsMutable();
                    versions_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    versionsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addVersions(
                    VersionCondition value) {
                if (versionsBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureVersionsIsMutable();
                    versions_.add(value);
                    onChanged();
                } else {
                    versionsBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addVersions(int index,
                                       VersionCondition value) {
                if (versionsBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureVersionsIsMutable();
                    versions_.add(index, value);
                    onChanged();
                } else {
                    versionsBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addVersions(
                    VersionCondition.Builder builderForValue) {
                if (versionsBuilder_ == null) {
                    ensureVersionsIsMutable();
                    versions_.add(builderForValue.build());
                    onChanged();
                } else {
                    versionsBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addVersions(
                    int index, VersionCondition.Builder builderForValue) {
                if (versionsBuilder_ == null) {
                    ensureVersionsIsMutable();
                    versions_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    versionsBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addAllVersions(
                    Iterable<? extends VersionCondition> values) {
                if (versionsBuilder_ == null) {
                    ensureVersionsIsMutable();
                    AbstractMessageLite.Builder.addAll(
                            values, versions_);
                    onChanged();
                } else {
                    versionsBuilder_.addAllMessages(values);
                }
                return this;
            }

            public Builder clearVersions() {
                if (versionsBuilder_ == null) {
                    versions_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    versionsBuilder_.clear();
                }
                return this;
            }

            public Builder removeVersions(int index) {
                if (versionsBuilder_ == null) {
                    ensureVersionsIsMutable();
                    versions_.remove(index);
                    onChanged();
                } else {
                    versionsBuilder_.remove(index);
                }
                return this;
            }

            public VersionCondition.Builder getVersionsBuilder(
                    int index) {
                return getVersionsFieldBuilder().getBuilder(index);
            }

            @Override
            public VersionConditionOrBuilder getVersionsOrBuilder(
                    int index) {
                if (versionsBuilder_ == null) {
                    return versions_.get(index);
                } else {
                    return versionsBuilder_.getMessageOrBuilder(index);
                }
            }

            @Override
            public List<? extends VersionConditionOrBuilder>
            getVersionsOrBuilderList() {
                if (versionsBuilder_ != null) {
                    return versionsBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(versions_);
                }
            }

            public VersionCondition.Builder
            addVersionsBuilder() {
                return getVersionsFieldBuilder().addBuilder(
                        VersionCondition.getDefaultInstance());
            }

            public VersionCondition.Builder
            addVersionsBuilder(int index) {
                return getVersionsFieldBuilder().addBuilder(
                        index, VersionCondition.getDefaultInstance());
            }

            public List<VersionCondition.Builder>
            getVersionsBuilderList() {
                return getVersionsFieldBuilder()
                        .getBuilderList();
            }

            private RepeatedFieldBuilderV3<VersionCondition, VersionCondition.Builder, VersionConditionOrBuilder>
            getVersionsFieldBuilder() {
                if (versionsBuilder_ == null) {
                    versionsBuilder_ = new RepeatedFieldBuilderV3<VersionCondition, VersionCondition.Builder, VersionConditionOrBuilder>(
                            versions_,
                            (bitField0_ & 0x00000001) != 0,
                            getParentForChildren(),
                            isClean());
                    versions_ = null;
                }
                return versionsBuilder_;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

        public interface VersionConditionOrBuilder extends
                MessageOrBuilder {

            int getVersionCode();

            int getVersionComparisonOpValue();

            ComparisonOperation getVersionComparisonOp();
        }

        public static final class VersionCondition extends
                GeneratedMessageV3 implements VersionConditionOrBuilder {
            public static final int VERSIONCODE_FIELD_NUMBER = 1;
            public static final int VERSIONCOMPARISONOP_FIELD_NUMBER = 2;
            private static final long serialVersionUID = 0L;
            private static final VersionCondition DEFAULT_INSTANCE;
            private static final Parser<VersionCondition>
                    PARSER;

            static {
                DEFAULT_INSTANCE = new VersionCondition();
                PARSER = new AbstractParser<VersionCondition>() {
                    @Override
                    public VersionCondition parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new VersionCondition(input, extensionRegistry);
                    }
                };
            }

            private byte memoizedIsInitialized = -1;
            private int versionCode_;
            private int versionComparisonOp_;

            private VersionCondition(GeneratedMessageV3.Builder<?> builder) {
                super(builder);
            }

            private VersionCondition() {
                versionComparisonOp_ = 0;
            }

            @Override
            @SuppressWarnings({"unused"})
            protected Object newInstance(
                    GeneratedMessageV3.UnusedPrivateParameter unused) {
                return new VersionCondition();
            }

            @Override

            public final UnknownFieldSet
            getUnknownFields() {
                return unknownFields;
            }

            private VersionCondition(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                this();
                Objects.requireNonNull(extensionRegistry);
                UnknownFieldSet.Builder unknownFields =
                        UnknownFieldSet.newBuilder();
                boolean done = false;
                try {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                versionCode_ = input.readUInt32();
                                break;
                            }
                            case 16: {
                                versionComparisonOp_ = input.readEnum();
                                break;
                            }
                            default: {
                                if (!parseUnknownField(
                                        input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(
                            e).setUnfinishedMessage(this);
                } finally {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                }
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return GraphicsProfilePublic.internal_static_VersionRange_VersionCondition_descriptor;
            }

            public static VersionCondition parseFrom(
                    ByteBuffer data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static VersionCondition parseFrom(
                    ByteBuffer data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static VersionCondition parseFrom(
                    ByteString data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static VersionCondition parseFrom(
                    ByteString data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static VersionCondition parseFrom(
                    byte[] data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static VersionCondition parseFrom(
                    byte[] data,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static VersionCondition parseFrom(InputStream input)
                    throws IOException {
                return GeneratedMessageV3
                        .parseWithIOException(PARSER, input);
            }

            public static VersionCondition parseFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageV3
                        .parseWithIOException(PARSER, input, extensionRegistry);
            }

            public static VersionCondition parseDelimitedFrom(
                    InputStream input)
                    throws IOException {
                return GeneratedMessageV3
                        .parseDelimitedWithIOException(PARSER, input);
            }

            public static VersionCondition parseDelimitedFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageV3
                        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
            }

            public static VersionCondition parseFrom(
                    CodedInputStream input)
                    throws IOException {
                return GeneratedMessageV3
                        .parseWithIOException(PARSER, input);
            }

            public static VersionCondition parseFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return GeneratedMessageV3
                        .parseWithIOException(PARSER, input, extensionRegistry);
            }

            public static Builder newBuilder() {
                return DEFAULT_INSTANCE.toBuilder();
            }

            public static Builder newBuilder(VersionCondition prototype) {
                return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
            }

            public static VersionCondition getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            public static Parser<VersionCondition> parser() {
                return PARSER;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return GraphicsProfilePublic.internal_static_VersionRange_VersionCondition_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                VersionCondition.class,
                                VersionCondition.Builder.class);
            }

            @Override
            public int getVersionCode() {
                return versionCode_;
            }

            @Override
            public int getVersionComparisonOpValue() {
                return versionComparisonOp_;
            }

            @Override
            public ComparisonOperation getVersionComparisonOp() {
                ComparisonOperation result = ComparisonOperation.valueOf(versionComparisonOp_);
                return result == null ? ComparisonOperation.UNRECOGNIZED : result;
            }

            @Override
            public final boolean isInitialized() {
                byte isInitialized = memoizedIsInitialized;
                if (isInitialized == 1) {
                    return true;
                }
                if (isInitialized == 0) {
                    return false;
                }
                memoizedIsInitialized = 1;
                return true;
            }

            @Override
            public void writeTo(CodedOutputStream output)
                    throws IOException {
                if (versionCode_ != 0) {
                    output.writeUInt32(1, versionCode_);
                }
                if (versionComparisonOp_ != ComparisonOperation.LessThan.getNumber()) {
                    output.writeEnum(2, versionComparisonOp_);
                }
                unknownFields.writeTo(output);
            }

            @Override
            public int getSerializedSize() {
                int size = memoizedSize;
                if (size != -1) {
                    return size;
                }
                size = 0;
                if (versionCode_ != 0) {
                    size += CodedOutputStream
                            .computeUInt32Size(1, versionCode_);
                }
                if (versionComparisonOp_ != ComparisonOperation.LessThan.getNumber()) {
                    size += CodedOutputStream
                            .computeEnumSize(2, versionComparisonOp_);
                }
                size += unknownFields.getSerializedSize();
                memoizedSize = size;
                return size;
            }

            @Override
            public boolean equals(final Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof VersionCondition)) {
                    return super.equals(obj);
                }
                VersionCondition other = (VersionCondition) obj;

                if (getVersionCode()
                        != other.getVersionCode()) {
                    return false;
                }
                if (versionComparisonOp_ != other.versionComparisonOp_) {
                    return false;
                }
                if (!unknownFields.equals(other.unknownFields)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                if (memoizedHashCode != 0) {
                    return memoizedHashCode;
                }
                int hash = 41;
                hash = (19 * hash) + getDescriptor().hashCode();
                hash = (37 * hash) + VERSIONCODE_FIELD_NUMBER;
                hash = (53 * hash) + getVersionCode();
                hash = (37 * hash) + VERSIONCOMPARISONOP_FIELD_NUMBER;
                hash = (53 * hash) + versionComparisonOp_;
                hash = (29 * hash) + unknownFields.hashCode();
                memoizedHashCode = hash;
                return hash;
            }

            @Override
            public Builder newBuilderForType() {
                return newBuilder();
            }

            @Override
            protected Builder newBuilderForType(
                    BuilderParent parent) {
                Builder builder = new Builder(parent);
                return builder;
            }

            @Override
            public Builder toBuilder() {
                return this == DEFAULT_INSTANCE
                        ? new Builder() : new Builder().mergeFrom(this);
            }

            @Override
            public Parser<VersionCondition> getParserForType() {
                return PARSER;
            }

            @Override
            public VersionCondition getDefaultInstanceForType() {
                return DEFAULT_INSTANCE;
            }

            @SuppressWarnings({"serial", "unchecked", "rawtypes"})
            public static final class Builder extends
                    GeneratedMessageV3.Builder<Builder>
                    implements VersionConditionOrBuilder {

                private int versionCode_;
                private int versionComparisonOp_ = 0;

                private Builder() {
                    maybeForceBuilderInitialization();
                }

                private Builder(BuilderParent parent) {
                    super(parent);
                    maybeForceBuilderInitialization();
                }

                public static final Descriptors.Descriptor
                getDescriptor() {
                    return GraphicsProfilePublic.internal_static_VersionRange_VersionCondition_descriptor;
                }

                @Override
                protected GeneratedMessageV3.FieldAccessorTable
                internalGetFieldAccessorTable() {
                    return GraphicsProfilePublic.internal_static_VersionRange_VersionCondition_fieldAccessorTable
                            .ensureFieldAccessorsInitialized(
                                    VersionCondition.class, VersionCondition.Builder.class);
                }

                private void maybeForceBuilderInitialization() {
                    if (VersionCondition.alwaysUseFieldBuilders) {
                    }
                }

                @Override
                public Builder clear() {
                    super.clear();
                    versionCode_ = 0;

                    versionComparisonOp_ = 0;

                    return this;
                }

                @Override
                public Descriptors.Descriptor
                getDescriptorForType() {
                    return GraphicsProfilePublic.internal_static_VersionRange_VersionCondition_descriptor;
                }

                @Override
                public VersionCondition getDefaultInstanceForType() {
                    return VersionCondition.getDefaultInstance();
                }

                @Override
                public VersionCondition build() {
                    VersionCondition result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }

                @Override
                public VersionCondition buildPartial() {
                    VersionCondition result = new VersionCondition(this);
                    result.versionCode_ = versionCode_;
                    result.versionComparisonOp_ = versionComparisonOp_;
                    onBuilt();
                    return result;
                }

                @Override
                public Builder clone() {
                    return super.clone();
                }

                @Override
                public Builder setField(
                        Descriptors.FieldDescriptor field,
                        Object value) {
                    return super.setField(field, value);
                }

                @Override
                public Builder clearField(
                        Descriptors.FieldDescriptor field) {
                    return super.clearField(field);
                }

                @Override
                public Builder clearOneof(
                        Descriptors.OneofDescriptor oneof) {
                    return super.clearOneof(oneof);
                }

                @Override
                public Builder setRepeatedField(Descriptors.FieldDescriptor field,
                                                int index, Object value) {
                    return super.setRepeatedField(field, index, value);
                }

                @Override
                public Builder addRepeatedField(
                        Descriptors.FieldDescriptor field,
                        Object value) {
                    return super.addRepeatedField(field, value);
                }

                @Override
                public Builder mergeFrom(Message other) {
                    if (other instanceof VersionCondition) {
                        return mergeFrom((VersionCondition) other);
                    } else {
                        super.mergeFrom(other);
                        return this;
                    }
                }

                public Builder mergeFrom(VersionCondition other) {
                    if (other == VersionCondition.getDefaultInstance()) {
                        return this;
                    }
                    if (other.getVersionCode() != 0) {
                        setVersionCode(other.getVersionCode());
                    }
                    if (other.versionComparisonOp_ != 0) {
                        setVersionComparisonOpValue(other.getVersionComparisonOpValue());
                    }
                    this.mergeUnknownFields(other.unknownFields);
                    onChanged();
                    return this;
                }

                @Override
                public final boolean isInitialized() {
                    return true;
                }

                @Override
                public Builder mergeFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws IOException {
                    VersionCondition parsedMessage = null;
                    try {
                        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (VersionCondition) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    } finally {
                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }

                @Override
                public int getVersionCode() {
                    return versionCode_;
                }

                public Builder setVersionCode(int value) {

                    versionCode_ = value;
                    onChanged();
                    return this;
                }

                public Builder clearVersionCode() {

                    versionCode_ = 0;
                    onChanged();
                    return this;
                }

                @Override
                public int getVersionComparisonOpValue() {
                    return versionComparisonOp_;
                }

                public Builder setVersionComparisonOpValue(int value) {
                    versionComparisonOp_ = value;
                    onChanged();
                    return this;
                }

                @Override
                public ComparisonOperation getVersionComparisonOp() {
                    ComparisonOperation result = ComparisonOperation.valueOf(versionComparisonOp_);
                    return result == null ? ComparisonOperation.UNRECOGNIZED : result;
                }

                public Builder setVersionComparisonOp(ComparisonOperation value) {
                    Objects.requireNonNull(value);

                    versionComparisonOp_ = value.getNumber();
                    onChanged();
                    return this;
                }

                public Builder clearVersionComparisonOp() {

                    versionComparisonOp_ = 0;
                    onChanged();
                    return this;
                }

                @Override
                public final Builder setUnknownFields(
                        final UnknownFieldSet unknownFields) {
                    return super.setUnknownFields(unknownFields);
                }

                @Override
                public final Builder mergeUnknownFields(
                        final UnknownFieldSet unknownFields) {
                    return super.mergeUnknownFields(unknownFields);
                }
            }
        }
    }
}
